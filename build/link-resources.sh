#!/bin/bash
# Links src/main/res with the AARs' resources (unpacked under target/aar by the build) with Debian's aapt:
# writes R.java for the app's package, every package the code imports R from and each AAR's package,
# the linked resources (target/resources.ap_), and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/test-classes/com/android/tools"
[ -x /usr/bin/aapt ] || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

packages=$(grep -rhoE '^import [a-z0-9_.]+\.R\b;?' src/main/java | sed -E 's/import (.*)\.R;?/\1/' | sort -u)
res_args=(-S src/main/res)
for d in $target/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    packages+=$'\n'$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
extra=$(echo "$packages" | grep -v '^com\.iqiyi\.mall\.fanfan$' | sort -u | grep . | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"

abs=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$abs/$target/resources.ap_
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_merged_assets=$abs/src/main/assets
android_custom_package=com.iqiyi.mall.fanfan
PROPS
