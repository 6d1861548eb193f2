#!/bin/bash
# usage: build-res.sh <basedir> <dir with copied *.aar> <build.dir> <android-all jar>
set -euo pipefail
BASE=$1; AAR=$2; OUT=$3; ANDROID_ALL=$4
FW=/usr/share/android-framework-res/framework-res.apk
AARF=$AAR; AAR="$OUT/aar"
rm -rf "$AAR" "$OUT/res-patched" "$OUT/generated-sources/r"; mkdir -p "$AAR" "$OUT/res-patched/_ids/values" "$OUT/generated-sources/r"
for f in "$AARF"/*.aar; do n=$(basename "$f" .aar); mkdir -p "$AAR/$n"; unzip -qo "$f" -d "$AAR/$n"; done
S=(); PKGS=()
while read -r n; do
  d="$AAR/$n"
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -s "$d/R.txt" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$OUT/res-patched/$n"
    S+=(-S "$OUT/res-patched/$n")
  fi
done < "$BASE/aar-order.txt"
# patch 1: aapt1 does not know the <id name=".."/> shorthand
grep -rl '<id name=' "$OUT/res-patched" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
# patch 2: aapt1 rejects format= on android: attrs inside declare-styleable (constraintlayout 2.1.0 Transform)
grep -rlE '<attr format="[^"]*" name="android:' "$OUT/res-patched" | xargs -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g'
# patch 3: aapt1 can't forward-reference @id (material 1.4.0 layouts): pre-declare every id listed in the AARs' R.txt
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  cat "$AAR"/*/R.txt | awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' | sort -u
  echo '</resources>'; } > "$OUT/res-patched/_ids/values/aapt_ids.xml"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" -S "$OUT/res-patched/_ids" "${S[@]}" \
  --extra-packages "$EXTRA" \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
echo "aapt OK: $(find "$OUT/generated-sources/r" -name R.java | wc -l) R.java files"
# put every AAR's classes.jar on compile+test classpath by unzipping it into target/classes
mkdir -p "$OUT/classes"
while read -r n; do unzip -qo "$AAR/$n/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$OUT/classes"; done < "$BASE/aar-order.txt"
echo "unzipped $(wc -l < "$BASE/aar-order.txt") classes.jar into $OUT/classes"
# patch 4: Kotlin 1.7's old class-file reader (-Xuse-old-class-files-reading) sees no member of
# PowerManager.WakeLock: the MethodParameters attribute of its inner-class constructor trips it. For compiling
# only, a copy with that attribute renamed (so ignored) sits with its outer class first on the class path;
# the pom deletes both once the classes are compiled.
python3 - "$ANDROID_ALL" "$OUT/classes/android/os" <<'EOF'
import os, sys, zipfile
jar = zipfile.ZipFile(sys.argv[1])
os.makedirs(sys.argv[2], exist_ok=True)
open(sys.argv[2] + "/PowerManager.class", "wb").write(jar.read("android/os/PowerManager.class"))
b = jar.read("android/os/PowerManager$WakeLock.class")
assert b.count(b"\x00\x10MethodParameters") == 1
open(sys.argv[2] + "/PowerManager$WakeLock.class", "wb").write(b.replace(b"\x00\x10MethodParameters", b"\x00\x10MethodParameterX"))
EOF
