#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. unzip every AAR copied by maven-dependency-plugin (target/aar/{main,all}/*.aar)
#  2. put classes.jar + libs/*.jar contents of main AARs into target/classes (on the compile AND
#     test class path), those of test-only AARs into target/test-classes
#  3. write BuildConfig.java
#  4. aapt (v1, Debian) : R.java for the app + every library package (--extra-packages),
#     resource apks for the app and for tests, Robolectric's test_config.properties
set -euo pipefail
BASE=$1 TARGET=$2 AAPT=$3 FRAMEWORK=$4 DEBUG=$5 BACKEND_URL=$6 VOICE_SERVICE_URL=$7 TUTOR_URL=$8
AAR=$TARGET/aar
EXP=$AAR/exploded
STAMP=$TARGET/android-prepared.stamp
# target/classes must hold ONLY library classes when kapt starts: kapt sees target/classes (see pom), and stale
# Hilt outputs there (dagger/hilt/internal/*/codegen/_*, hilt_aggregated_deps/_*) make Hilt skip the component.
# So the AAR classes are unzipped once into target/aar/classes-{main,test} and hard-linked into a fresh
# target/classes and target/test-classes on every build.
fresh_class_dirs() {
  rm -rf "$TARGET/classes" "$TARGET/test-classes" "$TARGET/maven-status"
  cp -al "$AAR/classes-main" "$TARGET/classes"
  cp -al "$AAR/classes-test" "$TARGET/test-classes"
}
# BuildConfig, as Gradle's buildConfigField writes it, from the Maven properties (shared/NOTES.md, "Addresses")
BC=$TARGET/generated-sources/buildconfig/ru/norlerix/app
mkdir -p "$BC"
cat > "$BC/BuildConfig.java" <<EOF
package ru.norlerix.app;

public final class BuildConfig {
  public static final boolean DEBUG = $DEBUG;
  public static final String APPLICATION_ID = "ru.norlerix.app";
  public static final String BACKEND_URL = "$BACKEND_URL";
  public static final String VOICE_SERVICE_URL = "$VOICE_SERVICE_URL";
  public static final String TUTOR_URL = "$TUTOR_URL";
}
EOF
if [[ -f $STAMP && $STAMP -nt $BASE/pom.xml && $STAMP -nt $BASE/tools/prepare-android.sh && $STAMP -nt $BASE/src/main/AndroidManifest.xml && -z "$(find $BASE/src/main/res -newer $STAMP 2>/dev/null)" ]]; then
  fresh_class_dirs
  mkdir -p "$TARGET/test-classes/com/android/tools"; cp "$TARGET/android/test_config.properties" "$TARGET/test-classes/com/android/tools/" 2>/dev/null || true
  echo "[prepare-android] up to date (class dirs refreshed)"; exit 0
fi
rm -rf "$AAR/classes-main" "$AAR/classes-test"
mkdir -p "$EXP" "$AAR/classes-main" "$AAR/classes-test"

explode() { # $1 aar file -> dir
  local f=$1 d=$EXP/$(basename "$1" .aar)
  if [[ ! -d $d ]]; then mkdir -p "$d" && unzip -qo "$f" -d "$d"; fi
  echo "$d"
}
classes_into() { # $1 exploded dir, $2 output dir
  local d=$1 out=$2
  [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/MANIFEST.MF'
  if compgen -G "$d/libs/*.jar" >/dev/null; then for j in "$d"/libs/*.jar; do unzip -qo "$j" -d "$out" -x 'META-INF/MANIFEST.MF'; done; fi
  return 0
}

declare -A IS_MAIN=()
MAIN_DIRS=() TEST_DIRS=()
for f in "$AAR"/main/*.aar; do IS_MAIN[$(basename "$f")]=1; MAIN_DIRS+=("$(explode "$f")"); done
for f in "$AAR"/all/*.aar; do
  [[ -n ${IS_MAIN[$(basename "$f")]:-} ]] && continue
  TEST_DIRS+=("$(explode "$f")")
done
for d in "${MAIN_DIRS[@]}"; do classes_into "$d" "$AAR/classes-main"; done
for d in "${TEST_DIRS[@]}"; do classes_into "$d" "$AAR/classes-test"; done
fresh_class_dirs
echo "[prepare-android] ${#MAIN_DIRS[@]} main AARs -> target/classes, ${#TEST_DIRS[@]} test-only AARs -> target/test-classes"

# aapt: resources of all AARs (main + test-only) with res/, and the library packages that need R classes
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1; }
# aapt v1 predates some aapt2-only syntax used by current AARs: rewrite a copy of each res/ dir
fix_res() { # $1 exploded dir -> fixed res dir
  local d=$1 out=$AAR/res-fixed/$(basename "$1")
  if [[ ! -d $out ]]; then
    mkdir -p "$out"; cp -r "$d/res/." "$out/"
    find "$out" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<id name="([^"]+)"\s*>\s*</id>#<item name="\1" type="id"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d'
  fi
  echo "$out"
}
RES_ARGS=() PKGS=()
[[ -d $BASE/src/main/res ]] && RES_ARGS+=(-S "$BASE/src/main/res")
for d in "${MAIN_DIRS[@]}" "${TEST_DIRS[@]}"; do
  if [[ -d $d/res ]] && [[ -n "$(ls -A "$d/res")" ]]; then RES_ARGS+=(-S "$(fix_res "$d")"); fi
  if [[ -s $d/R.txt ]]; then p=$(pkg_of "$d"); [[ -n $p ]] && PKGS+=("$p"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
OUT=$TARGET/android
GEN=$TARGET/generated-sources/r
rm -rf "$GEN"; mkdir -p "$OUT" "$GEN"
echo "[prepare-android] aapt: ${#RES_ARGS[@]} -S args, $(echo "$EXTRA" | tr ':' '\n' | wc -l) extra packages"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$EXTRA" -F "$OUT/resources.ap_" --output-text-symbols "$OUT" > "$OUT/aapt.log" 2>&1 \
  || { grep -v 'has no default translation' "$OUT/aapt.log"; echo "[prepare-android] aapt failed"; exit 1; }
grep -v 'has no default translation' "$OUT/aapt.log" || true
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$OUT/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(pkg_of "$BASE/src/main")
EOF
cp "$OUT/test_config.properties" "$TARGET/test-classes/com/android/tools/"
touch "$STAMP"
echo "[prepare-android] done"
