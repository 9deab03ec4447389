#!/bin/bash
# usage: build-res.sh TARGET_DIR APP_RES_DIR MANIFEST APP_R_JAVA  -> TARGET_DIR/resources.ap_ and TARGET_DIR/generated-sources/r/**/R.java
set -euo pipefail
T=$1; APPRES=$2; MANIFEST=$3; APPR=$4
TOOLS=$(cd "$(dirname "$0")" && pwd)
AARS=$T/aars; LIBRES=$T/aar-res; GEN=$T/generated-sources/r
rm -rf "$LIBRES" "$GEN" "$T/aapt-r"; mkdir -p "$LIBRES" "$GEN" "$T/aapt-r"
# precedence (first -S wins): app, material, appcompat, then the rest
ORDERED=$(ls -d $AARS/material-* 2>/dev/null; ls -d $AARS/appcompat-* 2>/dev/null; ls -d $AARS/*/ | sed 's#/$##' | grep -v -e '/material-' -e '/appcompat-')
# the API-29 framework attrs, made here (not committed): prep_res.py strips any newer one
aapt dump resources /usr/share/android-framework-res/framework-res.apk \
  | grep -oE 'spec resource 0x0101[0-9a-f]{4} android:attr/\w+' | sed 's#.*android:attr/##' > "$T/framework29-attrs.txt"
FW_ATTRS="$T/framework29-attrs.txt" python3 "$TOOLS/prep_res.py" "$LIBRES" $ORDERED
SARGS=()
for d in $ORDERED; do
  n=$(basename "$d")
  [ -d "$LIBRES/$n/res" ] && SARGS+=(-S "$LIBRES/$n/res")
done
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$APPRES" "${SARGS[@]}" \
  -J "$T/aapt-r" --output-text-symbols "$T" -F "$T/resources.ap_"
set +x
# library R classes from aapt's R.txt (+ fixes), and a check of the hand-written app R
python3 "$TOOLS/gen_r.py" "$T/R.txt" "$AARS" "$GEN" "$APPR"
