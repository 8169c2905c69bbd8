#!/usr/bin/env bash
# Unzips each AAR into target/aars/<name>/ (aapt reads their res/ and AndroidManifest.xml)
# and merges its classes into target/classes, which this module packs as its jar.
set -euo pipefail
t=$1
rm -rf "$t/aars"
for f in "$t"/aar-files/*.aar; do
  d="$t/aars/$(basename "$f" .aar)"
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes" -x 'META-INF/*'; fi
  done
done
