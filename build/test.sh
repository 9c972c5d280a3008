#!/bin/bash
# Builds the app and runs its tests from a clean checkout.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
mvn -B -q -P '!aars' initialize   # copies and unpacks the AARs (activates the "aars" profile for the next run)
mvn -B test "$@"
