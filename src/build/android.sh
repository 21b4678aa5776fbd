#!/usr/bin/env bash
# Build step, run by Maven at generate-sources. Unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the main and test class paths, has Debian's aapt
# make R (the app's and the libraries') and the resource apk, and points Robolectric at both.
set -euo pipefail
cd "$(dirname "$0")/../.."
t="$PWD/target"
res=()
pkgs=()
# Unpacks one AAR into $d (target/aar/NAME) and its classes into the given class folder.
unpack() {
    d="$t/aar/$(basename "$1" .aar)"
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    unzip -qo "$d/classes.jar" -d "$2"
}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for aar in "$t"/aars/main/*.aar; do
    unpack "$aar" "$t/classes"
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    if [ -d "$d/res" ]; then
        # Debian's aapt takes <item type="id"> where some AARs write <id>.
        find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/sysi.ap_"
for aar in "$t"/aars/test/*.aar; do
    [ -e "$t/aars/main/$(basename "$aar")" ] && continue
    unpack "$aar" "$t/test-classes"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/sysi.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
