#!/bin/bash
# Starts the program in Robolectric as its host (src/test/java/launcher/Launch.java): builds it, starts the
# stand-in server (stubs/server) on this machine, points the app's base-URL setting (api.base.url) at it,
# starts the intent given (an intent URI; "-" or none: the launcher activity), then does the user's
# actions, one an argument: click:ID (a tap on the view)  clicktext:TEXT (a tap on the text)  tap:X,Y (dp)  text:ID=TEXT  open:INTENT  finger  back  wait:SECONDS  relaunch[:INTENT]
# shot:NAME.
# Writes target/screen.png and prints the current activity and the visible texts. LAUNCH_SECONDS (default 4):
# how long the app runs before the actions and the screen shot.
# The host plays each clip on screen for 3 s of the app's clock, then ends it. A first launch (agreement, the
# star search's intro clip, search, the avatar drops in, a tap follows the star, the search clip leads to main
# on the star's tab; back closes the sign-in page main opens; the home feed, whose picture alert its × closes, and
# Mine tabs), then a second launch (the splash ad main cached, then main, which opens the star news):
#   build/start.sh
#   build/start.sh - click:tv_agree wait:3 text:edt_input_name=林夏 click:btn_search_earth wait:4 click:search_avatar \
#     wait:4 back "clicktext:首页" click:iv_close shot:home "clicktext:我的" shot:mine relaunch wait:4
set -euo pipefail
cd "$(dirname "$0")/.."
intent="${1:-}"; [ "$intent" = "-" ] && intent=""
[ $# -gt 0 ] && shift
mkdir -p target
printf '%s\n' "$@" > target/launch-actions.txt
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
mvn -B -q -P '!aars' initialize   # copies and unpacks the AARs
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=compile >/dev/null
port=${STANDIN_PORT:-$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1",0)); print(s.getsockname()[1])')}
java -cp "target/classes:$(cat target/classpath.txt)" -Dstandin.port="$port" -Dstandin.seed=stubs/server/seed.json \
  server.StandInServer > target/standin-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dapp.start.tests.skip=true -Dapi.base.url="http://127.0.0.1:$port/" \
  -Dlaunch.intent="$intent" -Dlaunch.seconds="${LAUNCH_SECONDS:-4}" -Dlaunch.actions="$PWD/target/launch-actions.txt" | grep -v '^\[INFO\]\|^$' || true
