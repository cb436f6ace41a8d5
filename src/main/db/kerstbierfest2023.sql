-- Schema of the bundled database assets/databases/kerstbierfest2023.db, which SQLiteAssetHelper
-- copies on first open. Rebuild it with:
--   rm -f ../assets/databases/kerstbierfest2023.db
--   python3 -c "import sqlite3; sqlite3.connect('../assets/databases/kerstbierfest2023.db').executescript(open('kerstbierfest2023.sql').read())"
-- user_version matches Config.databaseVersion; the beers arrive by download.
CREATE TABLE beers (
    id TEXT, number TEXT, beer_NL TEXT, size TEXT, brewery_NL TEXT, alc REAL, note_NL TEXT,
    bon INTEGER, color_NL TEXT, desc_NL TEXT, note_EN TEXT, color_EN TEXT, desc_EN TEXT,
    brewerydesc_EN TEXT, brewerydesc_NL TEXT, seq INTEGER
);
CREATE TABLE userdata (beerID TEXT UNIQUE, status TEXT, rating INTEGER, notes TEXT);
CREATE TABLE ratings (beerID TEXT UNIQUE, rating REAL, nbr INTEGER);
CREATE TABLE system (code TEXT UNIQUE, value TEXT);
INSERT INTO system (code, value) VALUES ('year', '2023');
PRAGMA user_version = 1;
