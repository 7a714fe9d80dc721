#!/usr/bin/env bash
# Links the app's resources with those of every unpacked AAR in one aapt run: makes R for the app
# and for each library package, the resource package Robolectric loads, and puts the AARs' classes
# on the class path (target/classes, target/test-classes for test-only AARs).
set -euo pipefail
target=$1
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

# each AAR is unpacked into a folder named after its file
for file in "$target"/aar/*/*.aar; do
  dir=${file%.aar}
  if [[ ! -d $dir ]]; then
    unzip -qo "$file" -d "$dir"
    # aapt 1 takes ids declared as <item type="id">, not as <id>
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
done
# Material's time picker layouts need ConstraintLayout 2 and aapt 2; the app shows no time picker
rm -f "$target"/aar/main/com.google.android.material.*/res/layout*/material_{clock,radial,textinput_timepicker,timepicker}*.xml

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aar/main/*/; do
  [[ -f $aar/classes.jar ]] && unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*' || true
  for jar in "$aar"/libs/*.jar; do [[ -f $jar ]] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' || true; done
  [[ -d $aar/res ]] && res_args+=(-S "$aar/res")
  if [[ -s $aar/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/aar/test/*/; do
  [[ -f $aar/classes.jar ]] && unzip -qo "$aar/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$target/aapt/android-all-aapt.jar" \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.seltevo.portal
PROPS
