#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR, puts its classes on the class path, makes R and
# the resource package with Debian's aapt, and writes the config by which Robolectric finds them.
set -e
t=target; gen=$1; fw=$2
mkdir -p $t/classes $t/test-classes $gen
res=(); pkgs=()
unpack() { # aar, classes dir
  d=$t/aar-unpacked/$(basename $1 .aar); rm -rf $d; mkdir -p $d; unzip -qqo $1 -d $d
  [ ! -f $d/classes.jar ] || unzip -qqo $d/classes.jar -d $2 -x 'META-INF/*'
}
for a in $t/aar/*.aar; do
  unpack $a $t/classes
  [ ! -d $d/res ] || res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
for a in $t/aar-test/*.aar; do unpack $a $t/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I $fw -J $gen -F $t/resources.ap_ --extra-packages $(IFS=:; echo "${pkgs[*]}")
# The app keeps its own Manifest.java; aapt's copy of it would be a duplicate class.
rm -f $gen/com/sollalin/churchhandbook/Manifest.java
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.sollalin.churchhandbook\n' \
  $PWD/$t/resources.ap_ $PWD/src/main/AndroidManifest.xml $PWD/src/main/assets > $t/test-classes/com/android/tools/test_config.properties
