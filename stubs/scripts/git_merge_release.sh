#!/bin/bash
# Stand-in for the app's merge script: merges the release branch it is given into main with git.
set -e
git checkout -q main
git merge --no-ff -m "Merge $1" "$1"
