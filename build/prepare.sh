#!/bin/bash
# Lays out what Maven's plugins can't: the aars' classes in target/classes, the R classes and
# target/resources.ap_ from Debian's aapt 1, and target/src, the sources less the files that
# build/excludes.txt names (argument "true", from -Dall, builds every file).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target X=target/aar-x ALL=${1:-false}
FW=/usr/share/android-framework-res/framework-res.apk
# R packages that the code imports besides the manifest's: all share the app's one table.
APP_R=com.torrerex.storyline.biz_mainpage:com.torrerex.storyline.base_resource:com.torrerex.storyline.base_dependencies:com.torrerex.storyline.biz_account:res:app.res:resources:feature:mainres:mainpageres:design:account.impl:drama.module.resources:app.common.res:commonres:baseres:ui:theme
mkdir -p $T/classes $X

# 1. each aar once: classes.jar and libs/*.jar into target/classes (each kotlin_module renamed
#    after its aar), res rewritten for aapt 1
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar) d=$X/$(basename "$aar" .aar)
  if [ ! -f "$T/classes/META-INF/aars/$n" ] && [ -f "$d/.done" ]; then
    cp -r "$d/cls/." $T/classes/ && mkdir -p $T/classes/META-INF/aars && touch "$T/classes/META-INF/aars/$n"
  fi
  [ -f "$d/.done" ] && continue
  rm -rf "$d" && mkdir -p "$d/cls" && unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$d/cls"
  done
  for m in "$d"/cls/META-INF/*.kotlin_module; do [ -f "$m" ] && mv "$m" "$d/cls/META-INF/$n-$(basename "$m")"; done
  cp -r "$d/cls/." $T/classes/ && mkdir -p $T/classes/META-INF/aars && touch "$T/classes/META-INF/aars/$n"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$d/res1"
    for q in "$d"/res1/*-v*; do
      v=${q##*-v}; [[ "$v" =~ ^[0-9]+$ ]] && [ "$v" -gt 29 ] && rm -rf "$q"
    done
    find "$d/res1" -name '*.xml' -exec perl -0pi -e '
      s/<id name=/<item type="id" name=/g;
      s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g;
      s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
    ' {} +
    find "$d"/res1/layout* -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} + 2>/dev/null || true
    macros=$(grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$d/res1" || true)
    if [ -n "$macros" ]; then
      printf '%s\n' "$macros" > "$d/macros"
      find "$d/res1" -name '*.xml' -exec perl -0pi -e '
        BEGIN { open(M, "<", "'"$d"'/macros"); local $/; $_ = <M>; $m{$1} = $2 while /<macro name="([^"]+)">([^<]*)<\/macro>/g }
        s/<macro name="[^"]+">[^<]*<\/macro>\s*//g; s/\@macro\/([A-Za-z0-9_]+)/$m{$1}/g;' {} +
    fi
  fi
  touch "$d/.done"
done

# 2. aapt over the app's res and every aar's, when any of them changed
mkdir -p $T/ext/res/values
if [ ! -f $T/ext.apk ]; then
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/ext/AndroidManifest.xml
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/ext/res/values/public.xml
  aapt package -f -x -M $T/ext/AndroidManifest.xml -S $T/ext/res -I $FW -F $T/ext.apk 2>/dev/null
fi
pkgs=$APP_R; dirs=()
for d in $X/*/; do
  [ -d "$d/res1" ] || continue
  dirs+=(-S "$d/res1")
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$p"
  fi
done
stamp=$( (find src/main/res src/main/assets src/main/AndroidManifest.xml -type f -exec md5sum {} + 2>/dev/null; echo "$pkgs") | md5sum | cut -d' ' -f1)
if [ "$(cat $T/res.stamp 2>/dev/null)" != "$stamp" ]; then
  rm -rf $T/generated-sources/r $T/r-classes && mkdir -p $T/generated-sources/r $T/r-classes
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -I $T/ext.apk \
    -S src/main/res -A src/main/assets "${dirs[@]}" --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_ \
    2>&1 | grep -v 'entry count inconsistent\|^$' || true
  [ -f $T/resources.ap_ ] || { echo "aapt failed"; exit 1; }
  find $T/generated-sources/r -name R.java > $T/r-files
  javac -nowarn -d $T/r-classes @$T/r-files
  echo "$stamp" > $T/res.stamp
fi
cp -r $T/r-classes/. $T/classes/

# 3. drop the classes of earlier builds, so that a file taken out of the build leaves nothing behind
keep=$T/lib-files.txt
if [ ! -f $keep ] || [ $T/res.stamp -nt $keep ] || [ -n "$(find $X -maxdepth 2 -name .done -newer $keep)" ]; then
  { for d in $X/*/; do [ -d "$d/cls" ] && (cd "$d/cls" && find . -type f); done
    (cd $T/r-classes && find . -type f); (cd $T/classes && find ./META-INF/aars -type f)
  } | sed 's#^\./##' | sort -u > $keep
fi
(cd $T/classes && find . -type f | sed 's#^\./##' | sort | comm -23 - ../lib-files.txt | xargs -r -d '\n' rm -f)

# 4. the source tree less the excluded files
python3 - "$ALL" <<'EOF'
import os, shutil, sys
ex = set()
if sys.argv[1] != 'true':
    ex = {l.strip() for l in open('build/excludes.txt') if l.strip() and not l.startswith('#')}
shutil.rmtree('target/src', ignore_errors=True)
for root, _, files in os.walk('src/main/java'):
    for f in files:
        rel = os.path.relpath(os.path.join(root, f), 'src/main/java')
        if rel in ex:
            continue
        dst = os.path.join('target/src', rel)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        os.symlink(os.path.abspath(os.path.join(root, f)), dst)
EOF
