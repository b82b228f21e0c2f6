/*
 * Loads index values from a semicolon-separated file in the application's indices directory and
 * inserts, through the index DAO, the rows newer than what is already stored for that index type.
 * Each row becomes one Indice whose type number comes from the file name. A second helper counts a
 * file's lines.
 */
package fr.evlanex.app.tools;

import fr.evlanex.app.main.InitLogiciel;
import fr.evlanex.gestion.DAOFactories.DAOFactory;
import fr.evlanex.gestion.indice.Indice;
import fr.evlanex.gestion.parametre.TypeIndice;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CSVFile {

	public static void majIndiceWithCSV(String fileName) throws FileNotFoundException, IOException {
		try (BufferedReader br = new BufferedReader(
				new FileReader(InitLogiciel.mainDir + File.separator + "indices" + File.separator + fileName + ".csv"));) {
			String ligne = null;
			TypeIndice myTypeIndice = new TypeIndice();
			boolean firstMaj = false;
			int numTypeIndice;
			// File names IRL, ICC and ILC map to type numbers 1, 2 and 3; any other name maps to
			// 4.
			switch (fileName) {
				case "IRL":
					numTypeIndice=1;
					break;
				case "ICC":
					numTypeIndice=2;
					break;
				case "ILC":
					numTypeIndice=3;
					break;
				default:
					numTypeIndice=4;
					break;
			}

			List<MyIdentifiant> listeIndice = DAOFactory.getIndiceDAO().getListeBy(numTypeIndice);
			while ((ligne = br.readLine()) != null) {
				String[] data = ligne.split(";");
				int annee = Integer.parseInt(data[0]);
				int trimestre = Integer.parseInt(data[1]);
				// Year and quarter are joined as text, so the row 2023;2 gives the code 20232,
				// which is compared as an int with the code of the first stored entry.
				String code = data[0] + data[1];
				Indice myIndice = new Indice();
				myIndice.setAnnee(annee);
				myIndice.setTrimestre(trimestre);
				myIndice.setValeur(UtilForm.convertStringToBigDecimalCompta(data[2]));
				myTypeIndice.setNum(numTypeIndice);
				myIndice.setLeTypeIndice(myTypeIndice);
				// With no stored entry, every row is created. Otherwise rows are created while
				// their code exceeds the first entry's code, and reading stops at the first row
				// that does not.
				if (listeIndice.isEmpty() || firstMaj) {
					firstMaj = true;
					DAOFactory.getIndiceDAO().create(myIndice);
				} else if (Integer.parseInt(code) > Integer.parseInt(listeIndice.get(0).getCode())) {
					DAOFactory.getIndiceDAO().create(myIndice);
				} else {
					break;
				}
			}
		}
	}

	public static int count(String filename) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(filename));
		try {
			byte[] c = new byte[1024];
			int count = 0;
			int readChars = 0;
			boolean empty = true;
			while ((readChars = is.read(c)) != -1) {
				empty = false;
				for (int i = 0; i < readChars; ++i) {
					if (c[i] == '\n') {
						++count;
					}
				}
			}
			// Counts newline bytes, so a file holding a\nb\n gives 2; a non-empty file without any
			// newline counts as 1, and an empty one as 0.
			return (count == 0 && !empty) ? 1 : count;
		} finally {
			is.close();
		}
	}
}
