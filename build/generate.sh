#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs' classes.jar, makes the assets (the database from its schema and
# the bundled configuration archive from its folder), makes R and the resource package with aapt, and writes the
# test_config.properties through which Robolectric finds the resources.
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
assets=$target/assets
rm -rf "$assets"
mkdir -p "$assets/databases" "$assets/configuration_files"
[ -d src/main/assets ] && cp -r src/main/assets/. "$assets"
python3 - "$assets" <<'PY'
import os, sqlite3, sys, zipfile
assets = sys.argv[1]
db = sqlite3.connect(os.path.join(assets, 'databases', 'Constructor.db'))
db.executescript(open('src/main/schema/Constructor.sql', encoding='utf-8').read())
db.close()
with zipfile.ZipFile(os.path.join(assets, 'configuration_files', 'configuration_files.zip'), 'w') as archive:
    for folder, _, files in sorted(os.walk('src/main/configuration_files')):
        # a folder's own entry, so that the unpacking makes the folder before its files
        if folder != 'src/main/configuration_files':
            archive.write(folder, os.path.relpath(folder, 'src/main/configuration_files'))
        for name in sorted(files):
            path = os.path.join(folder, name)
            archive.write(path, os.path.relpath(path, 'src/main/configuration_files'))
PY
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/aapt" -M src/main/AndroidManifest.xml \
    -S src/main/res -A "$assets" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.telvozo.sjmediamir
PROPS
