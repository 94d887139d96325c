#!/bin/bash
# Stand-in for the app's Jira script: records the issue (title, then description) under
# stub-data/jira/ on this machine and answers like Jira with the new issue's key.
set -e
dir=stub-data/jira
mkdir -p "$dir"
n=$(( $(ls "$dir" | wc -l) + 1 ))
printf '%s\n%s\n' "$1" "$2" > "$dir/REL-$n.txt"
echo "issue REL-$n:"
