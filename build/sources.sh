#!/bin/bash
# Copies the sources that compile (src/main/java less the paths in excluded-sources.txt) into $1,
# the folder that both kotlinc and javac read. Called by Maven in generate-sources, cwd = basedir.
set -euo pipefail
OUT=${1:-target/included-src}
rm -rf "$OUT"; mkdir -p "$OUT"
{ grep -vE '^\s*(#|$)' excluded-sources.txt || true; } | awk '{print $1}' | sed 's#^src/main/java/##' | sort -u > target/excluded.lst
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > target/all-sources.lst
comm -23 target/all-sources.lst target/excluded.lst > target/included.lst
(cd src/main/java && tar cf - -T ../../../target/included.lst) | (cd "$OUT" && tar xf -)
echo "sources: $(wc -l < target/included.lst) of $(wc -l < target/all-sources.lst) files in the build"
