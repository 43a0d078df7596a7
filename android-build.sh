#!/bin/sh
# Links src/main/res with every library AAR's res into R classes and target/resources.apk, puts
# each AAR's classes.jar on the class path and tells Robolectric where the manifest and apk are.
set -e
cd target
rm -rf aar generated-sources/r && mkdir -p aar classes generated-sources/r test-classes/com/android/tools
res="" packages=""
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -q "$f" -d "$d"
    unzip -q -o "$d/classes.jar" -d classes
    [ -d "$d/res" ] && res="$res -S $d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J generated-sources/r -F resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$manifest" "$PWD/resources.apk" com.ixtania.carkeyalarm > test-classes/com/android/tools/test_config.properties
