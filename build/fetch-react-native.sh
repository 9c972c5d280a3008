#!/bin/bash
# React Native's Android AAR is not on Maven Central in a usable version; the npm package
# react-native (before 0.71) carries it under android/. 0.63.5 is the last release whose AAR still
# holds com.facebook.react.views.viewpager (ReactViewPager), which the code extends.
# Fetches the package into target/ once (npm pack) and puts the AAR into target/aar/ for unpack-aars.sh.
set -euo pipefail
cd "$(dirname "$0")/.." && mkdir -p target && cd target
v=0.63.5
d=aar/com.facebook.react.react-native
[ -f "$d/react-native-$v.aar" ] && exit 0
[ -f "react-native-$v.tgz" ] || npm pack "react-native@$v" --silent >/dev/null
mkdir -p "$d"
tar -xzOf "react-native-$v.tgz" "package/android/com/facebook/react/react-native/$v/react-native-$v.aar" > "$d/rn.tmp"
mv "$d/rn.tmp" "$d/react-native-$v.aar"
