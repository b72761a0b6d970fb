#!/usr/bin/env bash
# Unpacks the libraries' AARs (copied to target/aar by maven-dependency-plugin) onto the class path,
# jetifies the one library still built on android.support, and makes R and the resource apk with aapt.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r && mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=() PKGS=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar); dir=$T/aar-x/$name
    unzip -q -o "$aar" -d "$dir"
    cls=$dir/cls; mkdir -p "$cls"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$cls"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$cls"; done
    if [ "$name" = library-3.4.0 ]; then  # com.sothree.slidinguppanel, built on android.support
        java -cp "$(ls $T/asm/*.jar | tr '\n' ':')" tools/Jetify.java "$cls"
    fi
    cp -r "$cls"/. $T/classes/
    case "$name" in monitor-*|espresso-*) continue;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects <id name=".."/> in values
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        RES+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.renvinex.thbmmbod
PROPS
