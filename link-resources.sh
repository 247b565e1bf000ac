#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links the app's,
# Capacitor's and the AARs' resources and assets with aapt into target/app.ap_.
set -eu
cap=node_modules/@capacitor/android/capacitor/src/main
out=target/generated-sources/r
rm -rf "$out" && mkdir -p "$out" target/classes
res=(-S src/main/res -S $cap/res)
pkgs=com.getcapacitor.android
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  # aapt1 takes no <id> tag, only <item type="id">.
  [ -f "$dir/res/values/values.xml" ] && sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' "$dir/res/values/values.xml"
  [ -d "$dir/res" ] && res+=(-S "$dir/res") && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets -A $cap/assets \
  -J "$out" --extra-packages "$pkgs" -F target/app.ap_
# The committed R.java is the app's own.
rm "$out/top/soltatix/app/R.java"
