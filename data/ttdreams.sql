-- The dictionary of dreams shipped as src/main/assets/data/ttdreams.db, made with:
--   rm -f src/main/assets/data/ttdreams.db && sqlite3 src/main/assets/data/ttdreams.db < data/ttdreams.sql
-- Per language code xx: headers_xx (a citation per letter), topics_xx and vdreams_xx (a row per dream).
CREATE TABLE topics (lang TEXT, topic TEXT, title TEXT);
INSERT INTO topics VALUES
 ('en','angel','Angel'), ('en','apple','Apple'), ('en','bird','Bird'), ('en','house','House'), ('en','water','Water'),
 ('pt','agua','Água'), ('pt','anjo','Anjo'), ('pt','casa','Casa'), ('pt','passaro','Pássaro'),
 ('es','agua','Agua'), ('es','angel','Ángel'), ('es','casa','Casa'), ('es','pajaro','Pájaro'),
 ('fr','ange','Ange'), ('fr','arbre','Arbre'), ('fr','eau','Eau'), ('fr','maison','Maison'),
 ('it','acqua','Acqua'), ('it','angelo','Angelo'), ('it','casa','Casa'), ('it','uccello','Uccello');
CREATE TABLE vdreams (lang TEXT, topic TEXT, dreams TEXT);
INSERT INTO vdreams VALUES
 ('en','angel','To dream of an angel foretells peace at home.'),
 ('en','angel','An angel speaking to you brings good news.'),
 ('en','apple','Eating a sweet apple means a wish fulfilled.'),
 ('en','bird','Birds flying over water announce a journey.'),
 ('en','bird','A singing bird brings joy.'),
 ('en','house','A new house shows a change in your life.'),
 ('en','house','A house full of water warns of worries.'),
 ('en','water','Clear water is a sign of health.'),
 ('en','water','Drinking cold water foretells calm days.'),
 ('pt','agua','Água limpa é sinal de saúde.'),
 ('pt','agua','Beber água fresca anuncia dias calmos.'),
 ('pt','anjo','Sonhar com um anjo anuncia paz em casa.'),
 ('pt','casa','Uma casa cheia de água avisa de preocupações.'),
 ('pt','passaro','Pássaros voando sobre a água anunciam uma viagem.'),
 ('es','agua','Agua clara es señal de salud.'),
 ('es','angel','Soñar con un ángel anuncia paz en casa.'),
 ('es','casa','Una casa llena de agua avisa de preocupaciones.'),
 ('es','pajaro','Pájaros volando sobre el agua anuncian un viaje.'),
 ('fr','ange','Rêver d''un ange annonce la paix à la maison.'),
 ('fr','arbre','Un arbre en fleurs annonce la joie.'),
 ('fr','eau','Une eau claire est signe de santé.'),
 ('fr','maison','Une maison pleine d''eau annonce des soucis.'),
 ('it','acqua','Acqua limpida è segno di salute.'),
 ('it','angelo','Sognare un angelo annuncia pace in casa.'),
 ('it','casa','Una casa piena d''acqua annuncia preoccupazioni.'),
 ('it','uccello','Uccelli che volano sull''acqua annunciano un viaggio.');
CREATE TABLE citations (lang TEXT, citation TEXT);
INSERT INTO citations VALUES ('en','Dreams under the letter '), ('pt','Sonhos da letra '),
 ('es','Sueños de la letra '), ('fr','Rêves de la lettre '), ('it','Sogni della lettera ');
CREATE TABLE letters (lang TEXT, idx TEXT);
WITH RECURSIVE l(c) AS (SELECT 65 UNION ALL SELECT c + 1 FROM l WHERE c < 90)
 INSERT INTO letters SELECT lang, char(c) FROM l, citations;
-- The accented capitals and the Œ ligature that words of each language begin with ("água", "ángel", "école", "œuf", "è").
INSERT INTO letters VALUES ('pt','Á'), ('pt','À'), ('pt','Â'), ('pt','É'), ('pt','Ê'), ('pt','Í'), ('pt','Ó'), ('pt','Ô'), ('pt','Ú'),
 ('es','Á'), ('es','É'), ('es','Í'), ('es','Ó'), ('es','Ú'), ('es','Ñ'),
 ('fr','À'), ('fr','Â'), ('fr','Ç'), ('fr','É'), ('fr','È'), ('fr','Ê'), ('fr','Î'), ('fr','Ô'), ('fr','Œ'),
 ('it','È');

CREATE TABLE headers_en (idx TEXT, citation TEXT);
CREATE TABLE topics_en (topic TEXT, title TEXT);
CREATE TABLE vdreams_en (topic TEXT, title TEXT, dreams TEXT);
CREATE TABLE headers_pt AS SELECT * FROM headers_en;
CREATE TABLE topics_pt AS SELECT * FROM topics_en;
CREATE TABLE vdreams_pt AS SELECT * FROM vdreams_en;
CREATE TABLE headers_es AS SELECT * FROM headers_en;
CREATE TABLE topics_es AS SELECT * FROM topics_en;
CREATE TABLE vdreams_es AS SELECT * FROM vdreams_en;
CREATE TABLE headers_fr AS SELECT * FROM headers_en;
CREATE TABLE topics_fr AS SELECT * FROM topics_en;
CREATE TABLE vdreams_fr AS SELECT * FROM vdreams_en;
CREATE TABLE headers_it AS SELECT * FROM headers_en;
CREATE TABLE topics_it AS SELECT * FROM topics_en;
CREATE TABLE vdreams_it AS SELECT * FROM vdreams_en;
INSERT INTO headers_en SELECT idx, citation || idx FROM letters JOIN citations USING (lang) WHERE lang = 'en';
INSERT INTO topics_en SELECT topic, title FROM topics WHERE lang = 'en';
INSERT INTO vdreams_en SELECT v.topic, t.title, v.dreams FROM vdreams v JOIN topics t USING (lang, topic) WHERE lang = 'en';
INSERT INTO headers_pt SELECT idx, citation || idx FROM letters JOIN citations USING (lang) WHERE lang = 'pt';
INSERT INTO topics_pt SELECT topic, title FROM topics WHERE lang = 'pt';
INSERT INTO vdreams_pt SELECT v.topic, t.title, v.dreams FROM vdreams v JOIN topics t USING (lang, topic) WHERE lang = 'pt';
INSERT INTO headers_es SELECT idx, citation || idx FROM letters JOIN citations USING (lang) WHERE lang = 'es';
INSERT INTO topics_es SELECT topic, title FROM topics WHERE lang = 'es';
INSERT INTO vdreams_es SELECT v.topic, t.title, v.dreams FROM vdreams v JOIN topics t USING (lang, topic) WHERE lang = 'es';
INSERT INTO headers_fr SELECT idx, citation || idx FROM letters JOIN citations USING (lang) WHERE lang = 'fr';
INSERT INTO topics_fr SELECT topic, title FROM topics WHERE lang = 'fr';
INSERT INTO vdreams_fr SELECT v.topic, t.title, v.dreams FROM vdreams v JOIN topics t USING (lang, topic) WHERE lang = 'fr';
INSERT INTO headers_it SELECT idx, citation || idx FROM letters JOIN citations USING (lang) WHERE lang = 'it';
INSERT INTO topics_it SELECT topic, title FROM topics WHERE lang = 'it';
INSERT INTO vdreams_it SELECT v.topic, t.title, v.dreams FROM vdreams v JOIN topics t USING (lang, topic) WHERE lang = 'it';
DROP TABLE topics; DROP TABLE vdreams; DROP TABLE citations; DROP TABLE letters;
VACUUM;
