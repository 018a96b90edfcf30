#!/bin/bash
# Exports the Teradata dictionary into this folder for the offline capture.
# Usage: startDump.sh <tdpid> <user> <password>
if [ $# -ne 3 ]; then
  echo "Usage: $0 <tdpid> <user> <password>"
  exit 1
fi
cd "$(dirname "$0")"
( echo ".LOGON $1/$2,$3"; cat extract.bteq ) | bteq
