#!/bin/bash
# Stand-in for the app's Slack script (channel text emoji): appends the post to
# stub-data/slack.log on this machine.
set -e
mkdir -p stub-data
printf 'channel: %s\nemoji: %s\n%s\n\n' "$1" "$3" "$2" >> stub-data/slack.log
echo "posted to $1"
