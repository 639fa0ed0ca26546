#!/bin/bash
# Android resources + AAR classes for a Maven build (no Android SDK). Called by exec-maven-plugin
# in generate-sources, cwd = project basedir. Needs: apt-get install aapt android-framework-res
# In:  target/aars/main/*.aar, target/aars/test/*.aar   (maven-dependency-plugin copy-dependencies)
#      $ANDROID_ALL_JAR (org.robolectric:android-all, for the public ids of API 30-35 resources)
# Out: AAR classes unpacked into target/classes and target/test-classes
#      target/android/resources.ap_          (binary resources for Robolectric)
#      target/generated-sources/r/**/R.java  (app R + one R per library package), compiled into target/classes
set -euo pipefail
T=target; mkdir -p $T
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
FW=/usr/share/android-framework-res/framework-res.apk      # Debian android-framework-res = API 29
: "${ANDROID_ALL_JAR:?set ANDROID_ALL_JAR to the android-all jar}"
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf $T/aar-x $T/android $T/generated-sources/r $T/lib-classes
mkdir -p $T/aar-x $T/android/flat $T/android/shim/res/values $T/generated-sources/r $T/lib-classes $T/classes $T/test-classes

# 1. AAR classes: Maven never puts type=aar on a class path, so unpack classes.jar (+ libs/*.jar)
unpack() {  # $1 = dir of .aar files, $2 = class output dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar-x/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
    for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -q -o "$j" -d "$2"; fi; done
  done
}
unpack $T/aars/main $T/lib-classes
unpack $T/aars/test $T/test-classes

# 2. framework shim: public framework resources added after API 29 (android:attr/lStar,
#    android:color/system_*, ...) that AAR resources use. Package "android" (id 0x01) with the real
#    ids from android-all's android.R, linked as a 2nd -I; at run time Robolectric's SDK 35 has them.
S=$T/android/shim
aapt2 dump resources "$FW" | awk '$1=="resource" && $4=="PUBLIC" {print $3}' > $S/have.txt
javap -constants -cp "$ANDROID_ALL_JAR" $(for t in anim animator array attr bool color dimen drawable \
    fraction id integer interpolator layout menu mipmap plurals raw string style transition xml; do
    printf 'android.R$%s ' $t; done) |
  awk '/^public final class android\.R\$/ {t=$4; sub(/.*\$/,"",t); next}
       /public static final int [A-Za-z0-9_]+ = / {v=$7; sub(/;/,"",v); n=$5; if (t=="style") gsub(/_/,".",n);
         printf "%s %s 0x%08x\n", t, n, v}' > $S/r.txt
awk 'NR==FNR {have[$1]=1; next} !(($1"/"$2) in have)' $S/have.txt $S/r.txt | awk '
  BEGIN {print "<resources>"}
  { t=$1; n=$2
    if (t=="attr") d="<attr name=\"" n "\"/>"
    else if (t=="id") d="<item type=\"id\" name=\"" n "\"/>"
    else if (t=="style") d="<style name=\"" n "\" parent=\"\"/>"
    else if (t=="color" || t=="drawable") d="<" t " name=\"" n "\">#00000000</" t ">"
    else if (t=="string") d="<string name=\"" n "\">" n "</string>"
    else if (t=="bool") d="<bool name=\"" n "\">false</bool>"
    else if (t=="dimen") d="<dimen name=\"" n "\">0dp</dimen>"
    else if (t=="integer") d="<integer name=\"" n "\">0</integer>"
    else if (t=="array") d="<array name=\"" n "\"/>"
    else next
    print "  " d "<public type=\"" t "\" name=\"" n "\" id=\"" $3 "\"/>" }
  END {print "</resources>"}' > $S/res/values/shim.xml
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $S/AndroidManifest.xml
aapt2 compile --dir $S/res -o $S/res.zip
aapt2 link -x --manifest $S/AndroidManifest.xml -o $T/android/framework-shim.apk $S/res.zip

# 3. compile library res/ (inlining <macro>, which this aapt2 predates) and app res/
expand_macros() {  # $1 = res dir
  local defs; defs=$(grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$1" || true)
  [ -n "$defs" ] || return 0
  sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1([^a-zA-Z0-9_])|\2\\1|g#' <<<"$defs" > $T/android/macros.sed
  grep -rlZ '@macro/' "$1" | xargs -0 -r sed -i -E -f $T/android/macros.sed
  grep -rlZ '<macro name=' "$1" | xargs -0 -r sed -i '/<macro name=/d'
}
LIBS=(); PKGS=()
for aar in $T/aars/main/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  expand_macros "$d/res"
  aapt2 compile --dir "$d/res" -o $T/android/flat/$n.zip
  LIBS+=(-R $T/android/flat/$n.zip)
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt2 compile --dir $APP_RES -o $T/android/flat/app.zip

# 4. link: app res last (overrides libraries); one R.java per library package (--extra-packages),
#    all with the same ids, so AAR code (androidx.appcompat.R...) and app code agree with resources.ap_
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)   # assets go into resources.ap_
aapt2 link -I "$FW" -I $T/android/framework-shim.apk --manifest $MANIFEST "${ASSETS[@]}" \
  --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
  "${LIBS[@]}" -R $T/android/flat/app.zip \
  --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -o $T/android/resources.ap_

# 5. compile the R classes (~60 files, ~170 MB with javadoc) straight into target/classes:
#    ~8 s here, versus ~50 s when they were a source root of the Maven javac step
find $T/generated-sources/r -name R.java > $T/android/r-sources.txt
"${JAVA_HOME:+$JAVA_HOME/bin/}javac" -J-Xmx2g -nowarn --release 17 -encoding UTF-8 -d $T/lib-classes @$T/android/r-sources.txt
# target/lib-classes keeps the library classes and R apart from the app's (build/compile-check.py reads it)
cp -r $T/lib-classes/. $T/classes/
echo "android-res: resources.ap_ + R for $(grep -o 'package="[^"]*"' $MANIFEST | cut -d'"' -f2) and ${#PKGS[@]} library packages"
