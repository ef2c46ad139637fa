#!/usr/bin/env bash
# The Android part of the build that Maven has no plugin for (run by the pom at generate-sources):
# 1. puts each AAR's classes (classes.jar and libs/*.jar) into target/classes;
# 2. links the app's resources with every AAR's res/ through Debian's aapt into target/resources.ap_,
#    pinning each field of src/main/java/auth/u16gw/com/R.java that has a resource to its id there,
#    and fails when aapt gives one another value;
# 3. writes the library R classes to target/generated-sources/r (R.java stays the app's R);
# 4. writes Robolectric's com/android/tools/test_config.properties.
# Inputs that have not changed leave the outputs untouched.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
app_r=$base/src/main/java/auth/u16gw/com/R.java
manifest=$base/src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "android-resources: needs Debian's aapt and android-framework-res"; exit 1; }
mkdir -p "$t"
aars=$(tr ':' '\n' < "$t/aars.txt" | grep . | sort)

# 1. AARs: unzipped again only when the set changes; what the last set put into target/classes goes first.
aar_stamp=$( { echo "$aars"; sed -n '/^# 1\./,/^# 2\./p' "$0"; } | md5sum)
if [ "$(cat "$t/aar.stamp" 2>/dev/null)" != "$aar_stamp" ]; then
  [ -f "$t/aar-classes.txt" ] && (cd "$t/classes" 2>/dev/null && xargs -r rm -f < "$t/aar-classes.txt")
  rm -rf "$t/aar" "$t/aar-classes.txt"; mkdir -p "$t/aar" "$t/classes"
  for a in $aars; do
    d=$t/aar/$(basename "$(dirname "$(dirname "$(dirname "$a")")")")-$(basename "$a" .aar)
    unzip -q -o "$a" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # Kotlin finds a library's top-level functions (bundleOf, lifecycleScope, ...) through its .kotlin_module.
      unzip -qq -o "$j" -x 'META-INF/*' -d "$t/classes"
      unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true
      unzip -Z1 "$j" | awk '!/\/$/ && (!/^META-INF\// || /\.kotlin_module$/)' >> "$t/aar-classes.txt"
    done
    [ -d "$d/res" ] || continue
    # aapt v1 takes no <id name=".."/> tags; framework-res 29 has no android:lStar (read only on API 31+).
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
  done
  # Its styles extend Material, which is left out; no code uses them.
  rm -rf "$t"/aar/vanniktech-ui-android-*/res
  echo "$aar_stamp" > "$t/aar.stamp"
fi

# 2. Resources.
res_dirs=("$base/src/main/res")
packages=()
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res_dirs+=("$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# Library R classes the code names that no AAR's manifest gives.
packages+=(com.google.android.exoplayer2 com.solsavio.jltx)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx auth.u16gw.com | paste -sd:)
res_stamp=$( { echo "$aar_stamp"; cat "$0" "$app_r" "$manifest"; find "$base/src/main/res" -type f | sort | xargs md5sum; } | md5sum)
[ "$(cat "$t/res.stamp" 2>/dev/null)" = "$res_stamp" ] && [ -f "$t/resources.ap_" ] && exit 0

s_args=(); for d in "${res_dirs[@]}"; do s_args+=(-S "$d"); done
pub=$t/pinned/res/values; rm -rf "$t/pinned"; mkdir -p "$pub"
# Decimal or 0x-hex text to a number (mawk has no strtonum).
num='function num(x,  n, i) { if (x !~ /^0x/) return x + 0; x = tolower(substr(x, 3)); n = 0
       for (i = 1; i <= length(x); i++) n = n * 16 + index("0123456789abcdef", substr(x, i, 1)) - 1; return n }'
link() { aapt package -f --auto-add-overlay --non-constant-id -M "$manifest" -I "$fw" "$@"; }

# First pass: which resources exist, under their real names (styles keep their dots).
link "${s_args[@]}" -F "$t/unpinned.ap_"
aapt dump resources "$t/unpinned.ap_" | sed -n 's/.*spec resource 0x7f[0-9a-f]* auth\.u16gw\.com:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' | sort -u > "$t/pinned/names.txt"
# R.java's fields as "type field value" (styleable indices are checked below, not pinned).
awk '/static final class/ { for (i = 1; i <= NF; i++) if ($i == "class") c = $(i + 1) }
     /public static (final )?int [A-Za-z_0-9]+ *=/ {
       l = $0; sub(/.*static (final )?int /, "", l); gsub(/[ ;]/, "", l); split(l, kv, "="); print c, kv[1], kv[2] }' "$app_r" > "$t/pinned/fields.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk "$num"'NR == FNR { v[$1 " " $2] = $3; next }
       { f = $2; gsub(/\./, "_", f); k = $1 " " f
         if (k in v) { x = sprintf("0x%08x", num(v[k]))
           if ($1 == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", $2
           printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, x } }' "$t/pinned/fields.txt" "$t/pinned/names.txt"
  echo '</resources>'
} > "$pub/public.xml"

# Second pass, pinned: the apk Robolectric loads and every R class.
gen=$t/pinned/gen; mkdir -p "$gen"
link "${s_args[@]}" -S "$t/pinned/res" -F "$t/resources.ap_" -m -J "$gen" --extra-packages "$extra"
awk '/static final class/ { for (i = 1; i <= NF; i++) if ($i == "class") c = $(i + 1) }
     /public static int [A-Za-z_0-9]+ *=/ { l = $0; sub(/.*int /, "", l); gsub(/[ ;]/, "", l); split(l, kv, "="); print c, kv[1], kv[2] }' \
  "$gen/auth/u16gw/com/R.java" > "$t/pinned/linked.txt"
# Styleable indices are checked for the styleables src/main/res declares (the libraries read their own R).
{ grep -rho 'declare-styleable name="[^"]*"' "$base/src/main/res" || true; } | sed 's/.*name="//; s/"//' | sort -u > "$t/pinned/styleables.txt"
bad=$(awk "$num"'FILENAME ~ /styleables/ { own[$1] = 1; next }
           NR == FNR { v[$1 " " $2] = $3; next }
           $1 == "styleable" { n = $2; sub(/_[^_]*$/, "", n); ok = 0
                               while (n != "") { if (n in own) ok = 1; if (n !~ /_/) break; sub(/_[^_]*$/, "", n) }
                               if (!ok) next }
           ($1 " " $2) in v { if (num(v[$1 " " $2]) != num($3)) print $1 "." $2 ": R.java " v[$1 " " $2] ", aapt " $3 }' \
  "$t/pinned/fields.txt" "$t/pinned/styleables.txt" "$t/pinned/linked.txt")
[ -z "$bad" ] || { echo "android-resources: R.java ids differ from the linked resources:"; echo "$bad"; exit 1; }
rm "$gen/auth/u16gw/com/R.java"
# Only changed R files are replaced, so javac leaves the rest alone.
out=$t/generated-sources/r; mkdir -p "$out"
(cd "$gen" && find . -name R.java) | while read -r f; do
  cmp -s "$gen/$f" "$out/$f" || { mkdir -p "$(dirname "$out/$f")"; cp "$gen/$f" "$out/$f"; }
done

# 4. Robolectric's binary resources.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_custom_package=auth.u16gw.com
android_merged_manifest=$manifest
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
EOF
echo "$res_stamp" > "$t/res.stamp"
