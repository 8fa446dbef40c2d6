#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-files (classes onto the class path, resources
# for aapt), patches what aapt v1 rejects, then runs aapt for the R classes and the resource apk
# that Robolectric reads through test_config.properties.
set -e -o pipefail
framework=$1
top=$(pwd)
t=$top/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

if [ ! -f "$t/aar/.done" ] || [ -n "$(find "$t/aar-files" -newer "$t/aar/.done" -name '*.aar')" ]; then
  rm -rf "$t/aar"; mkdir -p "$t/aar"
  for f in "$t"/aar-files/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qqo "$f" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$d" || [ $? -eq 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$t/aar/.done"
fi

res_args=(-S src/main/res)
# the second R package is the one that the sources import besides the app's own
packages=$(grep -rhoE '^import [a-z0-9_.]+\.R;' src/main/java | sed -E 's/import (.*)\.R;/\1/' | grep -vx com.zenvalin.magazine | sort -u | paste -sd:)
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    packages=$packages:$p
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.zenvalin.magazine
PROPS
