-- Communes par code postal (liste lue par ToolsDAO quand cinq chiffres sont saisis dans un code postal).
-- Source : le paquet npm codes-postaux 4.1.2 (licence MIT ; données de la Base Adresse Nationale), code postal
-- et libellé d'acheminement, un couple par ligne dans db/communes/communes.csv.
INSERT INTO T_COMMUNEINSEE_CIN (CIN_CP, CIN_NOM)
    SELECT CP, NOM FROM CSVREAD('classpath:/db/communes/communes.csv', 'CP;NOM', 'charset=UTF-8 fieldSeparator=;');
