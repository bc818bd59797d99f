CREATE TABLE book(_id INTEGER PRIMARY KEY,name TEXT,image_url TEXT);
CREATE TABLE chapter(_id INTEGER PRIMARY KEY,id_book INTEGER,name TEXT,nicname TEXT);
CREATE TABLE practice(_id INTEGER PRIMARY KEY,practice TEXT,id_chapter INTEGER,page_number INTEGER,id_title INTEGER);
CREATE TABLE type_practice(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT);
CREATE TABLE setting(option_name TEXT,option_value TEXT);
CREATE TABLE curriculum(_id INTEGER PRIMARY KEY,day INTEGER,name TEXT,daily INTEGER);
CREATE TABLE highlite(_id INTEGER PRIMARY KEY,name TEXT,link TEXT,sortable INTEGER,viewed INTEGER,counter INTEGER);
CREATE TABLE story(_id INTEGER PRIMARY KEY,highlite_id INTEGER,url TEXT,des TEXT,link TEXT,time INTEGER);
