#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aars/{main,test} onto the class paths, makes R with Debian's aapt, and tells Robolectric
# where the manifest and the resources are.
set -euo pipefail
t=target
res=()
pkgs=()
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

mkdir -p $t/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $t/generated-sources/aapt -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=de.pridelia.capture
PROPS
