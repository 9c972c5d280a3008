#!/bin/bash
# Unpacks each AAR that maven-dependency-plugin copied to target/aar/<group.artifact>/, once,
# so that its classes.jar (the "aars" profile puts it on the class paths) and res/ can be used.
set -euo pipefail
bash "$(dirname "$0")/fetch-react-native.sh"
cd "$(dirname "$0")/../target/aar"
for a in */*.aar; do
  d=$(dirname "$a")
  [ -f "$d/classes.jar" ] && continue
  (cd "$d" && unzip -qo "$(basename "$a")")
done
# the support library's classes only (arouter-api calls its ActivityCompat); AndroidX holds the resources
rm -rf com.android.support.support-compat/res com.android.support.support-compat/AndroidManifest.xml
touch .unpacked
