#!/bin/bash
# Unpacks the aars (their classes onto the class path) and makes R and the resource apk with aapt.
# Arg 1: the framework-res.apk that aapt links against; arg 2: the build directory.
set -e
fw=$1
t=$2
mkdir -p $t/aars/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aars/x/$n
  unzip -qo "$a" -d "$d"
  case $n in
    monitor-*|espresso-idling-resource-*) out=$t/test-classes ;;
    *) out=$t/classes; [ -d "$d/res" ] && res+=(-S "$d/res") ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" "${assets[@]}" \
  -I "$fw" --extra-packages cn.bingoogolapple.bgabanner:de.hdodenhof.circleimageview:cn.bingoogolapple.titlebar \
  -J $t/generated-sources/r -F $t/resources.ap_
# the committed Manifest.java is this file
rm -f $t/generated-sources/r/com/syronia/Crowdsourcing/Manifest.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.syronia.Crowdsourcing
PROPS
