#!/bin/sh
# Run by mvn (exec-maven-plugin, phase generate-sources) from the project directory,
# after maven-dependency-plugin copied every AAR dependency to target/aars/.
# 1. Unzip each AAR and merge its classes.jar (and libs/*.jar) into target/classes.
# 2. Run aapt over the app's res/ plus every AAR's res/: R.java for the app package and
#    for every library package, and target/resources.ap_ for Robolectric's binary resources.
set -e
top=$(pwd)
mkdir -p target/classes target/generated-sources/r
res=""; pkgs=""
for aar in target/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$top/$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd target/classes && unzip -qo "$top/$jar"); fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r --extra-packages "${pkgs#:}" \
  -F target/resources.ap_
