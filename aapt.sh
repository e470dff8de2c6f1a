#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied the AARs to target/aar-files/.
# 0) target/src = src/main/java less the files in build-excludes.txt, plus stubs/ (stand-ins, see README)
# 1) AAR classes onto the class path, 2) AAR res made aapt1-readable, 3) one aapt run: R.java + resource apk,
# 4) test_config.properties for Robolectric.
set -euo pipefail
BASE="$(cd "$(dirname "$0")" && pwd)"
T="$BASE/target"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
RDIR="$T/generated-sources/r"
mkdir -p "$RDIR" "$T/classes" "$T/test-classes/com/android/tools"

# 0) sources
rm -rf "$T/src"; mkdir -p "$T/src"
(cd "$BASE/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > "$T/all-sources.txt"
grep -v '^\s*\(#\|$\)' "$BASE/build-excludes.txt" | sort > "$T/excluded-sources.txt" || true
comm -23 "$T/all-sources.txt" "$T/excluded-sources.txt" | tar -C "$BASE/src/main/java" -cf - -T - | tar -C "$T/src" -xf -
if [ -d "$BASE/stubs" ]; then cp -r "$BASE/stubs/." "$T/src/"; fi
# kotlinc finds a Java class only in the folder of its package: move the files whose package line names another folder
python3 - "$T/src" <<'PY'
import os, re, sys
root = sys.argv[1]; moved = []
for d, _, fs in os.walk(root):
    for f in fs:
        if not f.endswith('.java'): continue
        p = os.path.join(d, f)
        m = re.search(r'^\s*package\s+([\w.]+)\s*;', open(p, encoding='utf-8', errors='replace').read(), re.M)
        want = os.path.join(root, *m.group(1).split('.')) if m else root
        if os.path.abspath(d) != os.path.abspath(want):
            os.makedirs(want, exist_ok=True); os.replace(p, os.path.join(want, f))
            moved.append(os.path.relpath(os.path.join(want, f), root) + '\t' + os.path.relpath(p, root))
open(root + '/../moved-sources.txt', 'w').write(''.join(m + '\n' for m in moved))
PY

# 1) explode AARs; classes.jar (+ libs/*.jar) -> target/classes, test-only AARs -> target/test-classes
explode() { # scope-dir classes-dest
  for aar in "$T/aar-files/$1"/*.aar; do
    [ -f "$aar" ] || continue
    d="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    if [ "$1" = test ]; then rm -rf "$d"; fi
  done
}
explode compile "$T/classes"; explode runtime "$T/classes"; explode test "$T/test-classes"

# 2) AAR res dirs and their packages
RES_ARGS=(); PKGS=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  RES_ARGS+=(-S "$d/res"); PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

FW_ATTRS="$T/framework-attrs.txt"
[ -s "$FW_ATTRS" ] || aapt d resources "$FW" 2>/dev/null | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$FW_ATTRS"
NEW=$(python3 "$BASE/aar-res-fix.py" "$FW_ATTRS" "$T"/aar/*/res)
MISSING=$( { echo $NEW; cat "$T/dropped-attrs.txt" 2>/dev/null; } | tr ' ' '\n' | grep . | sort -u || true)
echo "$MISSING" > "$T/dropped-attrs.txt"

# 3) one aapt run: R.java for the app and every AAR package, and the binary resource apk for Robolectric
rm -rf "$RDIR"; mkdir -p "$RDIR"
# framework-res (API 29) lacks android:enableOnBackInvokedCallback (API 33), which Robolectric's package parser does not read either
sed -E 's/\s*android:enableOnBackInvokedCallback="[^"]*"//' "$BASE/src/main/AndroidManifest.xml" > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  $( [ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets" ) \
  -I "$FW" \
  -J "$RDIR" \
  --extra-packages "$EXTRA" \
  -F "$T/app-resources.ap_"

for a in $MISSING; do
  find "$RDIR" -name R.java -exec sed -i -E "s/^( *)public static final int ([A-Za-z0-9_]+)_$a *= *([0-9]+);/&\n\1public static final int \2_android_$a = \3;/" {} +
done

# 4) where Robolectric finds the manifest and resources
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/app-resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt: ${#PKGS[@]} AAR res dirs; R.java for $APP_PKG and $EXTRA"
