-- Seed of the game server stand-in: Euro 2024 (EURO2024), one of the seven competitions the app
-- offers, as it stood after the second game week: 24 teams in 6 groups, the 51 matches (the
-- knockout ones between teams still unknown), the official scores of the first 24 matches, three
-- participants with their predictions and three squads; and a small World Cup 2026 (CMU2026)
-- before its first match: two groups of four, their 12 matches, no official score yet, so the
-- final-four forecast is still open. PredictDatabase runs it after schema.sql, then replaces the
-- clear passwords and squad keys below by their DES form.
-- Statements end with ';' at the end of a line.

INSERT INTO COMPETITION (CODE_COMP, NAME, NB_TOP_TEAMS, PTS_GOOD_MATCH, PTS_GOOD_SCORE, PTS_TOP_TEAM) VALUES ('EURO2024', 'Euro 2024', 2, 3, 2, 5);

INSERT INTO GROUPE (CODE_COMP, CODE, LIBELLE) VALUES
	('EURO2024', 'A', 'Groupe A'),
	('EURO2024', 'B', 'Groupe B'),
	('EURO2024', 'C', 'Groupe C'),
	('EURO2024', 'D', 'Groupe D'),
	('EURO2024', 'E', 'Groupe E'),
	('EURO2024', 'F', 'Groupe F');

INSERT INTO TEAM (CODE, CODE_COMP, NAME, CODPAY, CTX, CODE_GROUPE, YN_ACTI) VALUES
	('E24-GER', 'EURO2024', 'Allemagne', 'GER', 'A1', 'A', 'Y'),
	('E24-SCO', 'EURO2024', 'Écosse', 'SCO', 'A2', 'A', 'Y'),
	('E24-HUN', 'EURO2024', 'Hongrie', 'HUN', 'A3', 'A', 'Y'),
	('E24-CHE', 'EURO2024', 'Suisse', 'CHE', 'A4', 'A', 'Y'),
	('E24-ESP', 'EURO2024', 'Espagne', 'ESP', 'B1', 'B', 'Y'),
	('E24-HRV', 'EURO2024', 'Croatie', 'HRV', 'B2', 'B', 'Y'),
	('E24-ITA', 'EURO2024', 'Italie', 'ITA', 'B3', 'B', 'Y'),
	('E24-ALB', 'EURO2024', 'Albanie', 'ALB', 'B4', 'B', 'Y'),
	('E24-SVN', 'EURO2024', 'Slovénie', 'SVN', 'C1', 'C', 'Y'),
	('E24-DNK', 'EURO2024', 'Danemark', 'DNK', 'C2', 'C', 'Y'),
	('E24-SRB', 'EURO2024', 'Serbie', 'SRB', 'C3', 'C', 'Y'),
	('E24-ENG', 'EURO2024', 'Angleterre', 'ENG', 'C4', 'C', 'Y'),
	('E24-POL', 'EURO2024', 'Pologne', 'POL', 'D1', 'D', 'Y'),
	('E24-NLD', 'EURO2024', 'Pays-Bas', 'NLD', 'D2', 'D', 'Y'),
	('E24-AUT', 'EURO2024', 'Autriche', 'AUT', 'D3', 'D', 'Y'),
	('E24-FRA', 'EURO2024', 'France', 'FRA', 'D4', 'D', 'Y'),
	('E24-ROU', 'EURO2024', 'Roumanie', 'ROU', 'E1', 'E', 'Y'),
	('E24-UKR', 'EURO2024', 'Ukraine', 'UKR', 'E2', 'E', 'Y'),
	('E24-BEL', 'EURO2024', 'Belgique', 'BEL', 'E3', 'E', 'Y'),
	('E24-SVK', 'EURO2024', 'Slovaquie', 'SVK', 'E4', 'E', 'Y'),
	('E24-TUR', 'EURO2024', 'Turquie', 'TUR', 'F1', 'F', 'Y'),
	('E24-GEO', 'EURO2024', 'Géorgie', 'GEO', 'F2', 'F', 'Y'),
	('E24-PRT', 'EURO2024', 'Portugal', 'PRT', 'F3', 'F', 'Y'),
	('E24-CZE', 'EURO2024', 'Tchéquie', 'CZE', 'F4', 'F', 'Y'),
	('E24-1A', 'EURO2024', 'Vainqueur groupe A', NULL, '1A', NULL, 'N'),
	('E24-2A', 'EURO2024', 'Deuxième groupe A', NULL, '2A', NULL, 'N'),
	('E24-1B', 'EURO2024', 'Vainqueur groupe B', NULL, '1B', NULL, 'N'),
	('E24-2B', 'EURO2024', 'Deuxième groupe B', NULL, '2B', NULL, 'N'),
	('E24-1C', 'EURO2024', 'Vainqueur groupe C', NULL, '1C', NULL, 'N'),
	('E24-2C', 'EURO2024', 'Deuxième groupe C', NULL, '2C', NULL, 'N'),
	('E24-1D', 'EURO2024', 'Vainqueur groupe D', NULL, '1D', NULL, 'N'),
	('E24-2D', 'EURO2024', 'Deuxième groupe D', NULL, '2D', NULL, 'N'),
	('E24-1E', 'EURO2024', 'Vainqueur groupe E', NULL, '1E', NULL, 'N'),
	('E24-2E', 'EURO2024', 'Deuxième groupe E', NULL, '2E', NULL, 'N'),
	('E24-1F', 'EURO2024', 'Vainqueur groupe F', NULL, '1F', NULL, 'N'),
	('E24-2F', 'EURO2024', 'Deuxième groupe F', NULL, '2F', NULL, 'N'),
	('E24-3DEF', 'EURO2024', 'Troisième groupe D/E/F', NULL, '3DEF', NULL, 'N'),
	('E24-3ADEF', 'EURO2024', 'Troisième groupe A/D/E/F', NULL, '3ADEF', NULL, 'N'),
	('E24-3ABC', 'EURO2024', 'Troisième groupe A/B/C', NULL, '3ABC', NULL, 'N'),
	('E24-3ABCD', 'EURO2024', 'Troisième groupe A/B/C/D', NULL, '3ABCD', NULL, 'N'),
	('E24-W37', 'EURO2024', 'Vainqueur match 37', NULL, 'W37', NULL, 'N'),
	('E24-W38', 'EURO2024', 'Vainqueur match 38', NULL, 'W38', NULL, 'N'),
	('E24-W39', 'EURO2024', 'Vainqueur match 39', NULL, 'W39', NULL, 'N'),
	('E24-W40', 'EURO2024', 'Vainqueur match 40', NULL, 'W40', NULL, 'N'),
	('E24-W41', 'EURO2024', 'Vainqueur match 41', NULL, 'W41', NULL, 'N'),
	('E24-W42', 'EURO2024', 'Vainqueur match 42', NULL, 'W42', NULL, 'N'),
	('E24-W43', 'EURO2024', 'Vainqueur match 43', NULL, 'W43', NULL, 'N'),
	('E24-W44', 'EURO2024', 'Vainqueur match 44', NULL, 'W44', NULL, 'N'),
	('E24-W45', 'EURO2024', 'Vainqueur match 45', NULL, 'W45', NULL, 'N'),
	('E24-W46', 'EURO2024', 'Vainqueur match 46', NULL, 'W46', NULL, 'N'),
	('E24-W47', 'EURO2024', 'Vainqueur match 47', NULL, 'W47', NULL, 'N'),
	('E24-W48', 'EURO2024', 'Vainqueur match 48', NULL, 'W48', NULL, 'N'),
	('E24-W49', 'EURO2024', 'Vainqueur match 49', NULL, 'W49', NULL, 'N'),
	('E24-W50', 'EURO2024', 'Vainqueur match 50', NULL, 'W50', NULL, 'N');

INSERT INTO ACCESS_PRONO (FK_CODE_COMP, ID_GAME_WEEK, DATECH, YN_ACTIVE) VALUES
	('EURO2024', 1, '14/06/2024', 'N'),
	('EURO2024', 2, '19/06/2024', 'N'),
	('EURO2024', 3, '23/06/2024', 'Y'),
	('EURO2024', 4, '29/06/2024', 'Y'),
	('EURO2024', 5, '05/07/2024', 'Y'),
	('EURO2024', 6, '09/07/2024', 'Y'),
	('EURO2024', 7, '14/07/2024', 'Y');

INSERT INTO FOOT_MATCH (CODE_MATCH, FK_CODE_COMP, ID_GAME_WEEK, MATCH_DAY, JOUR, HEURE, FK_TEAM1, FK_TEAM2, TYPE_MATCH, STADIUM) VALUES
	('E24-M01', 'EURO2024', 1, '20240614', '14/06/2024', '21:00', 'E24-GER', 'E24-SCO', '1', 'Munich'),
	('E24-M02', 'EURO2024', 1, '20240615', '15/06/2024', '15:00', 'E24-HUN', 'E24-CHE', '1', 'Cologne'),
	('E24-M03', 'EURO2024', 1, '20240615', '15/06/2024', '18:00', 'E24-ESP', 'E24-HRV', '1', 'Berlin'),
	('E24-M04', 'EURO2024', 1, '20240615', '15/06/2024', '21:00', 'E24-ITA', 'E24-ALB', '1', 'Dortmund'),
	('E24-M05', 'EURO2024', 1, '20240616', '16/06/2024', '15:00', 'E24-POL', 'E24-NLD', '1', 'Hamburg'),
	('E24-M06', 'EURO2024', 1, '20240616', '16/06/2024', '18:00', 'E24-SVN', 'E24-DNK', '1', 'Stuttgart'),
	('E24-M07', 'EURO2024', 1, '20240616', '16/06/2024', '21:00', 'E24-SRB', 'E24-ENG', '1', 'Gelsenkirchen'),
	('E24-M08', 'EURO2024', 1, '20240617', '17/06/2024', '15:00', 'E24-ROU', 'E24-UKR', '1', 'Munich'),
	('E24-M09', 'EURO2024', 1, '20240617', '17/06/2024', '18:00', 'E24-BEL', 'E24-SVK', '1', 'Frankfurt'),
	('E24-M10', 'EURO2024', 1, '20240617', '17/06/2024', '21:00', 'E24-AUT', 'E24-FRA', '1', 'Düsseldorf'),
	('E24-M11', 'EURO2024', 1, '20240618', '18/06/2024', '18:00', 'E24-TUR', 'E24-GEO', '1', 'Dortmund'),
	('E24-M12', 'EURO2024', 1, '20240618', '18/06/2024', '21:00', 'E24-PRT', 'E24-CZE', '1', 'Leipzig'),
	('E24-M13', 'EURO2024', 2, '20240619', '19/06/2024', '15:00', 'E24-HRV', 'E24-ALB', '1', 'Hamburg'),
	('E24-M14', 'EURO2024', 2, '20240619', '19/06/2024', '18:00', 'E24-GER', 'E24-HUN', '1', 'Stuttgart'),
	('E24-M15', 'EURO2024', 2, '20240619', '19/06/2024', '21:00', 'E24-SCO', 'E24-CHE', '1', 'Cologne'),
	('E24-M16', 'EURO2024', 2, '20240620', '20/06/2024', '15:00', 'E24-SVN', 'E24-SRB', '1', 'Munich'),
	('E24-M17', 'EURO2024', 2, '20240620', '20/06/2024', '18:00', 'E24-DNK', 'E24-ENG', '1', 'Frankfurt'),
	('E24-M18', 'EURO2024', 2, '20240620', '20/06/2024', '21:00', 'E24-ESP', 'E24-ITA', '1', 'Gelsenkirchen'),
	('E24-M19', 'EURO2024', 2, '20240621', '21/06/2024', '15:00', 'E24-SVK', 'E24-UKR', '1', 'Düsseldorf'),
	('E24-M20', 'EURO2024', 2, '20240621', '21/06/2024', '18:00', 'E24-POL', 'E24-AUT', '1', 'Berlin'),
	('E24-M21', 'EURO2024', 2, '20240621', '21/06/2024', '21:00', 'E24-NLD', 'E24-FRA', '1', 'Leipzig'),
	('E24-M22', 'EURO2024', 2, '20240622', '22/06/2024', '15:00', 'E24-GEO', 'E24-CZE', '1', 'Hamburg'),
	('E24-M23', 'EURO2024', 2, '20240622', '22/06/2024', '18:00', 'E24-TUR', 'E24-PRT', '1', 'Dortmund'),
	('E24-M24', 'EURO2024', 2, '20240622', '22/06/2024', '21:00', 'E24-BEL', 'E24-ROU', '1', 'Cologne'),
	('E24-M25', 'EURO2024', 3, '20240623', '23/06/2024', '21:00', 'E24-CHE', 'E24-GER', '1', 'Frankfurt'),
	('E24-M26', 'EURO2024', 3, '20240623', '23/06/2024', '21:00', 'E24-SCO', 'E24-HUN', '1', 'Stuttgart'),
	('E24-M27', 'EURO2024', 3, '20240624', '24/06/2024', '21:00', 'E24-ALB', 'E24-ESP', '1', 'Düsseldorf'),
	('E24-M28', 'EURO2024', 3, '20240624', '24/06/2024', '21:00', 'E24-HRV', 'E24-ITA', '1', 'Leipzig'),
	('E24-M29', 'EURO2024', 3, '20240625', '25/06/2024', '18:00', 'E24-NLD', 'E24-AUT', '1', 'Berlin'),
	('E24-M30', 'EURO2024', 3, '20240625', '25/06/2024', '18:00', 'E24-FRA', 'E24-POL', '1', 'Dortmund'),
	('E24-M31', 'EURO2024', 3, '20240625', '25/06/2024', '21:00', 'E24-ENG', 'E24-SVN', '1', 'Cologne'),
	('E24-M32', 'EURO2024', 3, '20240625', '25/06/2024', '21:00', 'E24-DNK', 'E24-SRB', '1', 'Munich'),
	('E24-M33', 'EURO2024', 3, '20240626', '26/06/2024', '18:00', 'E24-SVK', 'E24-ROU', '1', 'Frankfurt'),
	('E24-M34', 'EURO2024', 3, '20240626', '26/06/2024', '18:00', 'E24-UKR', 'E24-BEL', '1', 'Stuttgart'),
	('E24-M35', 'EURO2024', 3, '20240626', '26/06/2024', '21:00', 'E24-GEO', 'E24-PRT', '1', 'Gelsenkirchen'),
	('E24-M36', 'EURO2024', 3, '20240626', '26/06/2024', '21:00', 'E24-CZE', 'E24-TUR', '1', 'Hamburg'),
	('E24-M37', 'EURO2024', 4, '20240629', '29/06/2024', '18:00', 'E24-2A', 'E24-2B', '2', 'Berlin'),
	('E24-M38', 'EURO2024', 4, '20240629', '29/06/2024', '21:00', 'E24-1A', 'E24-2C', '2', 'Dortmund'),
	('E24-M39', 'EURO2024', 4, '20240630', '30/06/2024', '18:00', 'E24-1C', 'E24-3DEF', '2', 'Gelsenkirchen'),
	('E24-M40', 'EURO2024', 4, '20240630', '30/06/2024', '21:00', 'E24-1B', 'E24-3ADEF', '2', 'Cologne'),
	('E24-M41', 'EURO2024', 4, '20240701', '01/07/2024', '18:00', 'E24-2D', 'E24-2E', '2', 'Düsseldorf'),
	('E24-M42', 'EURO2024', 4, '20240701', '01/07/2024', '21:00', 'E24-1F', 'E24-3ABC', '2', 'Frankfurt'),
	('E24-M43', 'EURO2024', 4, '20240702', '02/07/2024', '18:00', 'E24-1E', 'E24-3ABCD', '2', 'Munich'),
	('E24-M44', 'EURO2024', 4, '20240702', '02/07/2024', '21:00', 'E24-1D', 'E24-2F', '2', 'Leipzig'),
	('E24-M45', 'EURO2024', 5, '20240706', '06/07/2024', '18:00', 'E24-W39', 'E24-W37', '3', 'Düsseldorf'),
	('E24-M46', 'EURO2024', 5, '20240705', '05/07/2024', '21:00', 'E24-W41', 'E24-W42', '3', 'Hamburg'),
	('E24-M47', 'EURO2024', 5, '20240705', '05/07/2024', '18:00', 'E24-W40', 'E24-W38', '3', 'Stuttgart'),
	('E24-M48', 'EURO2024', 5, '20240706', '06/07/2024', '21:00', 'E24-W43', 'E24-W44', '3', 'Berlin'),
	('E24-M49', 'EURO2024', 6, '20240709', '09/07/2024', '21:00', 'E24-W47', 'E24-W46', '4', 'Munich'),
	('E24-M50', 'EURO2024', 6, '20240710', '10/07/2024', '21:00', 'E24-W48', 'E24-W45', '4', 'Dortmund'),
	('E24-M51', 'EURO2024', 7, '20240714', '14/07/2024', '21:00', 'E24-W49', 'E24-W50', '5', 'Berlin');

-- official scores (participant -5)
INSERT INTO MATCH_SCORE (CODE_MATCH, FK_USER, SCORE1, SCORE2) VALUES
	('E24-M01', -5, 5, 1),
	('E24-M02', -5, 1, 3),
	('E24-M03', -5, 3, 0),
	('E24-M04', -5, 2, 1),
	('E24-M05', -5, 1, 2),
	('E24-M06', -5, 1, 1),
	('E24-M07', -5, 0, 1),
	('E24-M08', -5, 3, 0),
	('E24-M09', -5, 0, 1),
	('E24-M10', -5, 0, 1),
	('E24-M11', -5, 3, 1),
	('E24-M12', -5, 2, 1),
	('E24-M13', -5, 2, 2),
	('E24-M14', -5, 2, 0),
	('E24-M15', -5, 1, 1),
	('E24-M16', -5, 1, 1),
	('E24-M17', -5, 1, 1),
	('E24-M18', -5, 1, 0),
	('E24-M19', -5, 1, 2),
	('E24-M20', -5, 1, 3),
	('E24-M21', -5, 0, 0),
	('E24-M22', -5, 1, 1),
	('E24-M23', -5, 0, 3),
	('E24-M24', -5, 2, 0);

-- participants (PWD in clear here, DES form in the database)
INSERT INTO PARTICIPANT (ID_USER, LOGIN, PWD, FIRSTNAME, LASTNAME, EMAIL, PROFILE, CODLAN, CODPAY) VALUES
	(1, 'marie', 'marie2024', 'Marie', 'Dubois', 'marie@example.org', 'USER', 'FR', 'BEL'),
	(2, 'paul', 'paul2024', 'Paul', 'Janssens', 'paul@example.org', 'USER', 'NL', 'NLD'),
	(3, 'sofia', 'sofia2024', 'Sofia', 'Garcia', 'sofia@example.org', 'USER', 'ES', 'ESP');

-- predictions
INSERT INTO MATCH_SCORE (CODE_MATCH, FK_USER, SCORE1, SCORE2) VALUES
	('E24-M01', 1, 2, 0),
	('E24-M02', 1, 1, 2),
	('E24-M03', 1, 2, 1),
	('E24-M04', 1, 1, 0),
	('E24-M05', 1, 0, 2),
	('E24-M06', 1, 1, 1),
	('E24-M07', 1, 0, 2),
	('E24-M08', 1, 1, 1),
	('E24-M09', 1, 2, 0),
	('E24-M10', 1, 0, 1),
	('E24-M11', 1, 2, 1),
	('E24-M12', 1, 2, 0),
	('E24-M13', 1, 1, 0),
	('E24-M14', 1, 3, 1),
	('E24-M15', 1, 0, 1),
	('E24-M16', 1, 1, 1),
	('E24-M17', 1, 0, 2),
	('E24-M18', 1, 1, 1),
	('E24-M19', 1, 0, 0),
	('E24-M20', 1, 1, 2),
	('E24-M21', 1, 1, 1),
	('E24-M22', 1, 0, 1),
	('E24-M23', 1, 1, 2),
	('E24-M24', 1, 1, 0),
	('E24-M25', 1, 1, 2),
	('E24-M26', 1, 1, 1),
	('E24-M27', 1, 0, 3),
	('E24-M28', 1, 1, 1),
	('E24-M29', 1, 1, 1),
	('E24-M30', 1, 2, 0),
	('E24-M01', 2, 3, 1),
	('E24-M02', 2, 1, 1),
	('E24-M03', 2, 1, 1),
	('E24-M04', 2, 2, 0),
	('E24-M05', 2, 1, 3),
	('E24-M06', 2, 0, 1),
	('E24-M07', 2, 0, 1),
	('E24-M08', 2, 2, 1),
	('E24-M09', 2, 1, 0),
	('E24-M10', 2, 1, 2),
	('E24-M11', 2, 1, 1),
	('E24-M12', 2, 3, 0),
	('E24-M13', 2, 2, 1),
	('E24-M14', 2, 2, 0),
	('E24-M15', 2, 1, 2),
	('E24-M16', 2, 2, 0),
	('E24-M17', 2, 1, 2),
	('E24-M18', 2, 2, 1),
	('E24-M19', 2, 1, 1),
	('E24-M20', 2, 0, 2),
	('E24-M21', 2, 2, 1),
	('E24-M22', 2, 1, 1),
	('E24-M23', 2, 0, 2),
	('E24-M24', 2, 3, 0),
	('E24-M25', 2, 0, 2),
	('E24-M26', 2, 0, 1),
	('E24-M01', 3, 4, 0),
	('E24-M02', 3, 0, 2),
	('E24-M03', 3, 3, 1),
	('E24-M04', 3, 2, 1),
	('E24-M05', 3, 1, 2),
	('E24-M06', 3, 1, 2),
	('E24-M07', 3, 1, 3),
	('E24-M08', 3, 0, 0),
	('E24-M09', 3, 3, 0),
	('E24-M10', 3, 1, 1),
	('E24-M11', 3, 2, 2),
	('E24-M12', 3, 2, 1),
	('E24-M13', 3, 1, 1),
	('E24-M14', 3, 2, 1),
	('E24-M15', 3, 1, 1),
	('E24-M16', 3, 0, 1),
	('E24-M17', 3, 2, 2),
	('E24-M18', 3, 2, 0),
	('E24-M19', 3, 0, 1),
	('E24-M20', 3, 1, 1),
	('E24-M21', 3, 0, 0),
	('E24-M22', 3, 2, 1),
	('E24-M23', 3, 1, 3),
	('E24-M24', 3, 2, 1);

INSERT INTO TOP6 (CODE_COMP, ID_USER, FK_TEAM1, FK_TEAM2) VALUES
	('EURO2024', 1, 'ESP', 'FRA'),
	('EURO2024', 2, 'NLD', 'ENG'),
	('EURO2024', 3, 'ESP', 'GER');

-- World Cup 2026: groups C and G only
INSERT INTO COMPETITION (CODE_COMP, NAME, NB_TOP_TEAMS, PTS_GOOD_MATCH, PTS_GOOD_SCORE, PTS_TOP_TEAM) VALUES ('CMU2026', 'World Cup 2026', 4, 3, 2, 5);

INSERT INTO GROUPE (CODE_COMP, CODE, LIBELLE) VALUES
	('CMU2026', 'C', 'Groupe C'),
	('CMU2026', 'G', 'Groupe G');

INSERT INTO TEAM (CODE, CODE_COMP, NAME, CODPAY, CTX, CODE_GROUPE, YN_ACTI) VALUES
	('W26-BRA', 'CMU2026', 'Brésil', 'BRA', 'C1', 'C', 'Y'),
	('W26-MAR', 'CMU2026', 'Maroc', 'MAR', 'C2', 'C', 'Y'),
	('W26-HTI', 'CMU2026', 'Haïti', 'HTI', 'C3', 'C', 'Y'),
	('W26-SCO', 'CMU2026', 'Écosse', 'SCO', 'C4', 'C', 'Y'),
	('W26-BEL', 'CMU2026', 'Belgique', 'BEL', 'G1', 'G', 'Y'),
	('W26-EGY', 'CMU2026', 'Égypte', 'EGY', 'G2', 'G', 'Y'),
	('W26-IRN', 'CMU2026', 'Iran', 'IRN', 'G3', 'G', 'Y'),
	('W26-NZL', 'CMU2026', 'Nouvelle-Zélande', 'NZL', 'G4', 'G', 'Y');

INSERT INTO ACCESS_PRONO (FK_CODE_COMP, ID_GAME_WEEK, DATECH, YN_ACTIVE) VALUES
	('CMU2026', 1, '13/06/2026', 'Y'),
	('CMU2026', 2, '19/06/2026', 'Y'),
	('CMU2026', 3, '24/06/2026', 'Y');

INSERT INTO FOOT_MATCH (CODE_MATCH, FK_CODE_COMP, ID_GAME_WEEK, MATCH_DAY, JOUR, HEURE, FK_TEAM1, FK_TEAM2, TYPE_MATCH, STADIUM) VALUES
	('W26-M01', 'CMU2026', 1, '20260613', '13/06/2026', '18:00', 'W26-BRA', 'W26-MAR', '1', 'New York'),
	('W26-M02', 'CMU2026', 1, '20260613', '13/06/2026', '21:00', 'W26-HTI', 'W26-SCO', '1', 'Boston'),
	('W26-M03', 'CMU2026', 1, '20260615', '15/06/2026', '18:00', 'W26-BEL', 'W26-EGY', '1', 'Seattle'),
	('W26-M04', 'CMU2026', 1, '20260615', '15/06/2026', '21:00', 'W26-IRN', 'W26-NZL', '1', 'Los Angeles'),
	('W26-M05', 'CMU2026', 2, '20260619', '19/06/2026', '18:00', 'W26-BRA', 'W26-HTI', '1', 'Philadelphia'),
	('W26-M06', 'CMU2026', 2, '20260619', '19/06/2026', '21:00', 'W26-SCO', 'W26-MAR', '1', 'Boston'),
	('W26-M07', 'CMU2026', 2, '20260621', '21/06/2026', '18:00', 'W26-BEL', 'W26-IRN', '1', 'Los Angeles'),
	('W26-M08', 'CMU2026', 2, '20260621', '21/06/2026', '21:00', 'W26-NZL', 'W26-EGY', '1', 'Vancouver'),
	('W26-M09', 'CMU2026', 3, '20260624', '24/06/2026', '18:00', 'W26-SCO', 'W26-BRA', '1', 'Miami'),
	('W26-M10', 'CMU2026', 3, '20260624', '24/06/2026', '18:00', 'W26-MAR', 'W26-HTI', '1', 'Atlanta'),
	('W26-M11', 'CMU2026', 3, '20260626', '26/06/2026', '21:00', 'W26-EGY', 'W26-IRN', '1', 'Seattle'),
	('W26-M12', 'CMU2026', 3, '20260626', '26/06/2026', '21:00', 'W26-NZL', 'W26-BEL', '1', 'Vancouver');

INSERT INTO MATCH_SCORE (CODE_MATCH, FK_USER, SCORE1, SCORE2) VALUES
	('W26-M01', 2, 2, 1),
	('W26-M02', 2, 0, 2),
	('W26-M03', 2, 3, 0),
	('W26-M04', 2, 1, 1);

INSERT INTO TOP6 (CODE_COMP, ID_USER, FK_TEAM1, FK_TEAM2, FK_TEAM3, FK_TEAM4) VALUES
	('CMU2026', 2, 'BRA', 'BEL', 'MAR', 'SCO');

-- squads (SQUAD_KEY in clear here, DES form in the database); squad 1 holds every participant
INSERT INTO SQUAD (ID_SQUAD, NOM_SQUAD, SQUAD_KEY, PARTNER_CODE, RECOMP, USRCRE) VALUES
	(1, 'International', NULL, NULL, NULL, NULL),
	(2, 'Office league', 'office', NULL, 'A dinner for the winner', 1),
	(3, 'Partner club', NULL, 'CLUB2024', 'A signed jersey', NULL);

INSERT INTO USER_SQUAD (ID_USER, ID_SQUAD) VALUES
	(1, 2),
	(2, 2),
	(3, 3);
