#!/usr/bin/env bash
# Android build step for the Maven build (run by exec-maven-plugin in generate-sources).
#
#  1. unpacks every AAR that maven-dependency-plugin copied to $AAR_DIR/files-{main,test}
#     into $AAR_DIR/{main,test}/<group.artifact-version>/ (Maven has no 'aar' unarchiver);
#  2. unzips each AAR's classes.jar (+ libs/*.jar) into the class output dir (main AARs) or the
#     test class output dir (test-only AARs): those dirs are on every class path Maven builds
#     (javac, surefire; kotlinc with the -d detour in pom.xml);
#  3. links src/main/res + the res/ of every main AAR with aapt2 (Debian package aapt) against
#     Debian's framework-res.apk (API 29) plus a generated supplement for newer framework ids,
#     producing the resource apk (resources.ap_) that Robolectric loads in binary-resources mode,
#     R.java for the app package, and an R.java for every library package with the ids of that
#     same link (library code reads its own package's R fields at run time);
#  4. writes com/android/tools/test_config.properties, Robolectric's build-system hook.
#
# Inputs come from environment variables set in pom.xml.
set -euo pipefail

: "${AAPT2:=aapt2}"
: "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${MANIFEST:?}" "${APP_RES:?}" "${APP_PACKAGE:?}" "${AAR_DIR:?}" "${BUILD_DIR:?}" "${GEN_DIR:?}"
: "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"

need() {
  if ! command -v "$1" >/dev/null 2>&1; then
    echo "android-resources: '$1' not found. Install: apt-get install -y $2" >&2
    exit 1
  fi
}
need "$AAPT2" "aapt android-framework-res"
need unzip unzip
if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-resources: $FRAMEWORK_RES missing. Install: apt-get install -y android-framework-res" >&2
  exit 1
fi

# ---- 1 + 2: unpack AARs, extract their classes -------------------------------------------------
# Re-done from scratch whenever the set of AAR files changes (a version bump, an added library):
# the class output dirs are then emptied too, so no class of an old version lingers. Everything
# else in them is rebuilt later in the same build (resources, kotlinc, javac run after this).
aar_set=$( (cd "$AAR_DIR" && ls -1 files-main/*.aar files-test/*.aar 2>/dev/null) | LC_ALL=C sort)
stamp="$AAR_DIR/.extracted"
if [ "$aar_set" != "$(cat "$stamp" 2>/dev/null)" ] || [ ! -f "$CLASSES_DIR/.aar-classes" ] || [ ! -f "$TEST_CLASSES_DIR/.aar-classes" ]; then
  rm -rf "$AAR_DIR/main" "$AAR_DIR/test" "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$stamp"
  for scope in main test; do
    if [ "$scope" = main ]; then classes=$CLASSES_DIR; else classes=$TEST_CLASSES_DIR; fi
    mkdir -p "$AAR_DIR/$scope" "$classes"
    for aar in "$AAR_DIR/files-$scope"/*.aar; do
      [ -f "$aar" ] || continue
      dest="$AAR_DIR/$scope/$(basename "$aar" .aar)"
      mkdir -p "$dest"
      unzip -q -o "$aar" -d "$dest"
      for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
      done
    done
    rm -f "$classes/META-INF/MANIFEST.MF" "$classes/module-info.class"
    touch "$classes/.aar-classes"
  done
  printf '%s\n' "$aar_set" > "$stamp"
  echo "android-resources: unpacked $(printf '%s\n' "$aar_set" | grep -c .) AARs"
fi

# ---- 3: aapt2 compile + link -------------------------------------------------------------------
# aapt2 (shipped in Debian's aapt package beside aapt) rather than aapt: the AARs' values.xml were
# written by aapt2-era tooling, and aapt (v1) rejects them ("Found tag id where item is expected"
# for <id name=.../>, "Attribute android:translationX has already been defined" for a
# declare-styleable that lists an attr twice).
OUT="$BUILD_DIR/android"
rm -rf "$GEN_DIR" "$OUT"
mkdir -p "$GEN_DIR" "$OUT/assets" "$OUT/flat"

manifest_package() { # AndroidManifest.xml -> package attribute
  tr '\n\r\t' '   ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package[[:space:]]*=[[:space:]]*"\([^"]*\)".*/\1/p'
}

# ---- 3a: framework supplement -------------------------------------------------------------------
# Debian's framework-res.apk is Android 10 (API 29). androidx.core >= 1.7 (so appcompat >= 1.4) and
# material >= 1.5 reference framework resources added later (android:attr/lStar, API 31;
# android:color/system_accent1_*, ...) and aapt2 then stops with "resource android:attr/lStar not
# found". The public ids of those resources are in android-all's android.R classes (the same
# android-all Robolectric runs on), so build a second, tiny "android" package (id 0x01) that
# declares exactly the public attr/color/dimen/drawable/id/integer/string/bool resources that
# android-all has and framework-res.apk lacks, at android-all's ids, and give it to aapt2 as a
# second -I. Only ids/names come from it; at run time the real SDK 35 framework supplies values.
# (Styles added after API 29 are not covered: their R field names lose the dots.)
SUPPLEMENT=""
JAVAP=javap
if [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/javap" ]; then JAVAP="$JAVA_HOME/bin/javap"; fi
if [ -n "${ANDROID_ALL_JAR:-}" ] && [ -f "$ANDROID_ALL_JAR" ] && command -v "${AAPT:-aapt}" >/dev/null 2>&1 && command -v "$JAVAP" >/dev/null 2>&1; then
  SUP="$BUILD_DIR/android-framework-supplement"
  SUPPLEMENT="$SUP/supplement.apk"
  if [ ! -f "$SUPPLEMENT" ] || [ "$ANDROID_ALL_JAR" -nt "$SUPPLEMENT" ] || [ "$FRAMEWORK_RES" -nt "$SUPPLEMENT" ] || [ "$0" -nt "$SUPPLEMENT" ]; then
    rm -rf "$SUP"
    mkdir -p "$SUP/cls" "$SUP/res/values"
    types="attr color dimen drawable id integer string bool"
    unzip -q -o "$ANDROID_ALL_JAR" $(for t in $types; do printf 'android/R$%s.class ' "$t"; done) -d "$SUP/cls"
    "$JAVAP" -constants -cp "$SUP/cls" $(for t in $types; do printf 'android.R$%s ' "$t"; done) > "$SUP/javap.txt"
    "${AAPT:-aapt}" dump resources "$FRAMEWORK_RES" \
      | awk '/spec resource/ { split($4, a, ":"); sub(/:$/, "", a[2]); print a[2] }' > "$SUP/framework-res-names.txt"
    awk '
      FNR == NR { have[$0] = 1; next }
      /^public final class android\.R\$/ { t = $4; sub(/^android\.R\$/, "", t); next }
      / public static final int / && / = / {
        n = $5; v = $7; sub(/;$/, "", v)
        if (!((t "/" n) in have)) print t, n, v
      }' "$SUP/framework-res-names.txt" "$SUP/javap.txt" > "$SUP/missing.txt"
    awk '
      BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"; print "<resources>" }
      {
        t = $1; n = $2; id = sprintf("0x%08x", $3)
        if (t == "attr") d = "<attr name=\"" n "\"/>"
        else if (t == "color" || t == "drawable") d = "<" t " name=\"" n "\">#00000000</" t ">"
        else if (t == "dimen") d = "<dimen name=\"" n "\">0dp</dimen>"
        else if (t == "integer") d = "<integer name=\"" n "\">0</integer>"
        else if (t == "bool") d = "<bool name=\"" n "\">false</bool>"
        else if (t == "string") d = "<string name=\"" n "\"></string>"
        else if (t == "id") d = "<item type=\"id\" name=\"" n "\"/>"
        else next
        print "  " d
        print "  <public type=\"" t "\" name=\"" n "\" id=\"" id "\"/>"
      }
      END { print "</resources>" }' "$SUP/missing.txt" > "$SUP/res/values/supplement.xml"
    printf '%s\n' '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$SUP/AndroidManifest.xml"
    # aapt (v1) -x: a framework-style package (id 0x01), which aapt2 link refuses to build
    "${AAPT:-aapt}" package -f -x -M "$SUP/AndroidManifest.xml" -S "$SUP/res" -F "$SUPPLEMENT.tmp"
    mv "$SUPPLEMENT.tmp" "$SUPPLEMENT"
    echo "android-resources: framework supplement with $(wc -l < "$SUP/missing.txt") resources newer than $(basename "$FRAMEWORK_RES")"
  fi
fi

lib_flats=()
extra_packages=()
lib_rtxt=()        # "package<TAB>path/to/R.txt" per AAR
while IFS= read -r aar; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(manifest_package "$aar/AndroidManifest.xml")
  if [ -z "$pkg" ]; then
    echo "android-resources: no package in $aar/AndroidManifest.xml" >&2
    exit 1
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    flat="$OUT/flat/$(basename "$aar").flata"
    "$AAPT2" compile --dir "$aar/res" -o "$flat"
    lib_flats+=("$flat")
  fi
  # an R class for every library package (AAR code reads its own package's R fields at run time)
  if [ "$pkg" != "$APP_PACKAGE" ]; then
    extra_packages+=("$pkg")
    lib_rtxt+=("$pkg"$'\t'"$aar/R.txt")
  fi
  if [ -d "$aar/assets" ]; then
    cp -R "$aar/assets/." "$OUT/assets/"
  fi
done < <(find "$AAR_DIR/main" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort)

"$AAPT2" compile --dir "$APP_RES" -o "$OUT/flat/app.flata"

app_assets="$(dirname "$MANIFEST")/assets"
if [ -d "$app_assets" ]; then
  cp -R "$app_assets/." "$OUT/assets/"   # app assets last: they win
fi

# Inputs: the first library is the base, every other library an overlay (-R, later ones win), the
# app's own resources the last overlay, so the app overrides any library value.
# --auto-add-overlay lets overlays add resources the base does not have.
inputs=()
if [ ${#lib_flats[@]} -gt 0 ]; then
  inputs+=("${lib_flats[0]}")
  for f in "${lib_flats[@]:1}"; do inputs+=(-R "$f"); done
  inputs+=(-R "$OUT/flat/app.flata")
else
  inputs+=("$OUT/flat/app.flata")
fi

link=("$AAPT2" link --auto-add-overlay
  -I "$FRAMEWORK_RES" ${SUPPLEMENT:+-I "$SUPPLEMENT"}
  --manifest "$MANIFEST"
  -A "$OUT/assets"
  --java "$GEN_DIR"
  --output-text-symbols "$OUT/R.txt"
  -o "$OUT/resources.ap_")
if [ "${FULL_LIBRARY_R:-0}" = 1 ] && [ ${#extra_packages[@]} -gt 0 ]; then
  # every library package gets a copy of the whole table (27k lines each here): simple but slow
  link+=(--extra-packages "$(printf '%s\n' "${extra_packages[@]}" | LC_ALL=C sort -u | paste -sd: -)")
fi
# io.rong.imkit.R: the code looks up the app's own ids (tv_title, tv_content, divider) through it
link+=(--extra-packages io.rong.imkit)
"${link[@]}" "${inputs[@]}"

# Lean library R classes (what the Android Gradle plugin does): each library package gets only the
# symbols listed in its AAR's R.txt (its own + its dependencies' resources), with the ids of the
# final link (target/android/R.txt). 2-3k fields in all instead of ~27k per package.
if [ "${FULL_LIBRARY_R:-0}" != 1 ] && [ ${#lib_rtxt[@]} -gt 0 ]; then
  printf '%s\n' "${lib_rtxt[@]}" | LC_ALL=C sort -u > "$OUT/library-rtxt.tsv"
  awk -v gen="$GEN_DIR" -v merged="$OUT/R.txt" -v list="$OUT/library-rtxt.tsv" '
    function emit(pkg,   dir, file, t, n, i, key) {
      dir = gen "/" pkg; gsub(/\./, "/", dir)
      system("mkdir -p \"" dir "\"")
      file = dir "/R.java"
      print "/* Generated by scripts/android-resources.sh from the AAR R.txt files. */" > file
      print "package " pkg ";\n\npublic final class R {" > file
      for (t = 1; t <= ntypes; t++) {
        n = 0
        for (i = 1; i <= nsyms; i++) if (symtype[i] == types[t]) n++
        if (n == 0) continue
        print "  public static final class " types[t] " {" > file
        for (i = 1; i <= nsyms; i++) if (symtype[i] == types[t]) {
          key = symtype[i] " " symname[i]
          print "    public static final " jtype[key] " " symname[i] " = " val[key] ";" > file
        }
        print "  }" > file
      }
      print "}" > file
      close(file)
    }
    BEGIN {
      # merged table: "int attr foo 0x7f040001" / "int[] styleable Foo { 0x.., 0x.. }"
      while ((getline line < merged) > 0) {
        split(line, f, " ")
        key = f[2] " " f[3]
        jtype[key] = f[1]
        v = line; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
        val[key] = v
      }
      close(merged)
      cur = ""
      while ((getline line < list) > 0) {
        split(line, p, "\t"); pkg = p[1]; rtxt = p[2]
        if (pkg != cur) {
          if (cur != "") emit(cur)
          cur = pkg; nsyms = 0; ntypes = 0; delete seen; delete seentype
        }
        while ((getline l2 < rtxt) > 0) {
          split(l2, f, " ")
          key = f[2] " " f[3]
          if (key in seen) continue
          if (!(key in val)) { missing++; continue }
          seen[key] = 1
          nsyms++; symtype[nsyms] = f[2]; symname[nsyms] = f[3]
          if (!(f[2] in seentype)) { seentype[f[2]] = 1; types[++ntypes] = f[2] }
        }
        close(rtxt)
      }
      if (cur != "") emit(cur)
      if (missing) printf "android-resources: note: %d symbols of AAR R.txt files are not defined by the linked library versions (left out of the library R classes)\n", missing > "/dev/stderr"
    }'
fi

# ---- 4: Robolectric's build-system hook --------------------------------------------------------
cfg_dir="$BUILD_DIR/generated-test-resources/android/com/android/tools"
mkdir -p "$cfg_dir"
cat > "$cfg_dir/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
EOF

echo "android-resources: linked app res + ${#lib_flats[@]} AAR res dirs; R for $APP_PACKAGE + ${#extra_packages[@]} library packages"
