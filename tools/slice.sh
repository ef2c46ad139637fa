#!/usr/bin/env bash
# While the parts are joined one by one, target/slice mirrors (by symbolic links) the files and
# folders of src/main/java that tools/slice.txt names, and the pom compiles that tree.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
slice=$base/target/slice
rm -rf "$slice"
grep -v -e '^#' -e '^$' "$base/tools/slice.txt" | while read -r p; do
  mkdir -p "$(dirname "$slice/$p")"
  ln -s "$base/src/main/java/$p" "$slice/$p"
done
