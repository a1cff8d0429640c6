#!/bin/bash
# Unpacks the support library AARs (classes onto the class paths, res to aapt), then runs aapt:
# R.java for the app and each AAR package, and the resource apk that Robolectric reads.
# Usage: build/aapt.sh <target dir> <framework-res.apk>
set -e
T=$1; FRAMEWORK=$2; RES=""; PKGS=""
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android"
for a in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  d=$T/aar/unpacked/$(basename "$a" .aar)
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  case $a in "$T"/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out" -x "META-INF/*" || [ $? = 11 ]; fi
  case $a in "$T"/aar/test/*) continue ;; esac
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# the app's own boost executable (src/main/native/boost.c), built for this machine into the assets
mkdir -p "$T/assets"; gcc -static -o "$T/assets/boost" src/main/native/boost.c
ASSETS="-A $T/assets"; [ -d src/main/assets ] && ASSETS="$ASSETS -A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/android/resources.ap_" --extra-packages "${PKGS#:}"
