#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources. $1 = target dir, $2 = framework-res.apk
# - explodes every AAR's classes.jar + libs/*.jar into target/classes (main) or target/test-classes (test)
# - runs aapt over src/main/res + every AAR's res -> R.java for the app and each library package, + resources.ap_
set -euo pipefail
T=$1; FW=$2; B=$(dirname "$T")
R=$T/generated-sources/r
rm -rf "$R"; mkdir -p "$R" "$T/classes" "$T/test-classes"
explode() { # $1 .aar file, $2 class output dir; unzips the AAR next to itself and its jars into $2
  local d=${1%.aar}
  rm -rf "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA; return 0
}
for a in "$T"/aars/test/*.aar; do [ -f "$a" ] && explode "$a" "$T/test-classes"; done
S=(); P=()
for a in "$T"/aars/main/*.aar; do
  explode "$a" "$T/classes"; d=${a%.aar}
  # aapt 1 (Debian, Android 10) does not accept two aapt2-isms found in AAR values files:
  #  <id name="x"/>  -> <item type="id" name="x"/>;  <attr format=".." name="android:x"/> in a styleable -> drop format
  [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  #  aapt 1 also rejects a forward reference "@id/x" to an id declared later with "@+id/x": make them all "@+id/"
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  [ -d "$d/res" ] && S+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a library needs an R class only if it has resources (non-empty R.txt);
  # skip packages whose R.java the project ships itself (e.g. src/main/java/androidx/cardview/R.java)
  if [ -s "$d/R.txt" ] && [ ! -f "$B/src/main/java/${pkg//.//}/R.java" ]; then P+=("$pkg"); fi
done
# preferencefragment (used by SettingsActivity) extends the old support Fragment: relocate its two
# support classes to AndroidX by rewriting the class files' constant pools ("jetify").
python3 - "$T/classes/com/github/machinarius/preferencefragment" <<'PY'
import os, struct, sys
MAP = [(b'android/support/v4/app/FragmentActivity', b'androidx/fragment/app/FragmentActivity'),
       (b'android/support/v4/app/Fragment', b'androidx/fragment/app/Fragment')]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
for root, _, files in os.walk(sys.argv[1]):
    for name in (f for f in files if f.endswith('.class')):
        path = os.path.join(root, name)
        data = open(path, 'rb').read()
        out, pos, i = bytearray(data[:10]), 10, 1
        count = struct.unpack('>H', data[8:10])[0]
        while i < count:
            tag = data[pos]
            if tag == 1:
                n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
                text = data[pos + 3:pos + 3 + n]
                for old, new in MAP:
                    text = text.replace(old, new)
                out += bytes([1]) + struct.pack('>H', len(text)) + text
                pos += 3 + n
            else:
                out += data[pos:pos + 1 + SIZES[tag]]
                pos += 1 + SIZES[tag]
            i += 2 if tag in (5, 6) else 1
        out += data[pos:]
        open(path, 'wb').write(out)
PY
APP_RES=(); [ -d "$B/src/main/res" ] && APP_RES=(-S "$B/src/main/res")
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
P+=(com.dordavel.arandacompressmodule)  # the compress module's R (its strings live in the app's res)
EXTRA=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${APP_RES[@]}" "${S[@]}" "${ASSETS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} -J "$R" -F "$T/resources.ap_"
echo "android-res.sh: $(ls "$T"/aars/main/*.aar | wc -l) AARs, R for app + ${#P[@]} library packages, $T/resources.ap_"
