#!/bin/bash
# Stand-in for the app's HockeyApp deploy script (apk token appId resultProp): stores the APK under
# stub-data/hockeyapp/<appId>/ on this machine and answers the value of resultProp, the stored
# file's public_url.
set -e
[ -f "$1" ] && [ -n "$2" ] || { echo "usage: deploy_hockeyapp.sh apk token appId resultProp" >&2; exit 1; }
dir="$PWD/stub-data/hockeyapp/$3"
mkdir -p "$dir"
n=$(( $(ls "$dir" | wc -l) + 1 ))
stored="$dir/$n-$(basename "$1")"
cp "$1" "$stored"
[ "$4" = public_url ] && echo "file://$stored"
