#!/bin/sh
# build.sh: src/main/assets/databases/database.db; build.sh ID OUT: the old-year database{ID}.db (year 1306+ID) at OUT
set -e
d=$(dirname "$0")
o=${2:-$d/../assets/databases/database.db}
mkdir -p "$(dirname "$o")"
rm -f "$o"
{
cat "$d/schema.sql" "$d/content.sql"
if [ -n "$1" ]; then
y=$(echo $(($1 + 1306)) | LC_ALL=C.UTF-8 sed 'y/0123456789/۰۱۲۳۴۵۶۷۸۹/')
echo "UPDATE book SET name=name||' $y';UPDATE setting SET option_value=option_value||' $y' WHERE option_name='level';"
fi
echo 'PRAGMA user_version=1;'
} | sqlite3 "$o"
