#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs' classes.jar, makes R and the resource package with aapt,
# and writes the test_config.properties through which Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
for name in rxandroid multidex monitor; do
    unzip -qo "$target/aar/$name.aar" classes.jar -d "$target/aar/$name"
done
mkdir -p "$target/classes"
for name in rxandroid multidex; do
    unzip -qo "$target/aar/$name/classes.jar" -d "$target/classes"
done
mkdir -p "$target/generated-sources/aapt"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/aapt" -M src/main/AndroidManifest.xml \
    -S src/main/res "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.telvozo.sjmediamir
PROPS
