#!/usr/bin/env bash
# Build step, run by Maven (antrun, generate-sources) from the project root with the target folder
# as $1. It unpacks each AAR that the dependency plugin copied to $1/aars and merges their
# classes.jar files into $1/aar-classes.jar, which javac and surefire take. Then Debian's aapt
# makes R (with the libraries' R classes) in $1/generated-sources/r and the resource package
# $1/resources.ap_ from the app's and the libraries' resources, and Robolectric's
# test_config.properties points at that package.
set -euo pipefail
out=$1
rm -rf "$out/aar" "$out/aar-classes" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/aar-classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=()
pkgs=()
for a in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out/aar-classes"; fi
  # Firebase's AndroidX resources clash with the support library's: only these go to aapt.
  case "$(basename "$a")" in
    com.android.support.*|android.arch.*|com.joanzapata.*|com.google.android.gms.play-services-basement.*)
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
      ;;
  esac
done
(cd "$out/aar-classes" && jar cf ../aar-classes.jar .)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -A "$out/aar/com.joanzapata.iconify.android-iconify-fontawesome/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/generated-sources/r" -F "$out/resources.ap_"
# A <permission> makes aapt write Manifest.java into every package; the app keeps its own.
find "$out/generated-sources/r" -name Manifest.java -delete
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melterix.android
PROPS
