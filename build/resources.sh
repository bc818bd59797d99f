#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that the dependency plugin copied into target/aar and
# target/aar-test, puts their classes on the main and test class paths, runs Debian's aapt over the app's and the
# libraries' resources (R classes + the resource APK Robolectric loads) and writes Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/unpacked/aar" "$T/unpacked/aar-test" "$T/aapt"

for pair in aar:classes aar-test:test-classes; do
	from=$T/${pair%%:*} to=$T/${pair#*:}
	[ -d "$from" ] || continue
	for aar in $(find "$from" -name '*.aar' | sort); do
		dir=$T/unpacked/${pair%%:*}/$(basename "$aar" .aar)
		[ -f "$dir.done" ] && continue
		rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d "$to" -x 'META-INF/*' >/dev/null
		done
		# aapt v1 rejects the short <id name="x"/> form some libraries use
		find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
		touch "$dir.done"
	done
done

res=(-S src/main/res) packages=()
for dir in $(find "$T/unpacked/aar" -mindepth 1 -maxdepth 1 -type d | sort); do
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	[ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
stamp=$T/aapt/stamp
if [ ! -f "$stamp" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$stamp" 2>/dev/null | head -1)" ]; then
	rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
	assets=() && [ -d src/main/assets ] && assets=(-A src/main/assets)
	aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" \
		"${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"
	touch "$stamp"
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/aapt/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ir.evtenix.app.webarts.hamrahpay.riyazi10
PROPS
