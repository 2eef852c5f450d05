#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar into target/classes and makes R with Debian's aapt.
set -e
cd target
S=""
P=""
for aar in aar/*.aar; do
	d=lib/$(basename "$aar" .aar)
	rm -rf "$d"
	mkdir -p "$d" classes
	unzip -qo "$aar" -d "$d"
	if [ -f "$d/classes.jar" ]; then
		unzip -qo "$d/classes.jar" -d classes
	fi
	if [ -d "$d/res" ]; then
		find "$d/res" -name '*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|' -e '/android:lStar/d' {} +
		S="$S -S $d/res"
		P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
	fi
done
mkdir -p r
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res $S --auto-add-overlay \
	--extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_
