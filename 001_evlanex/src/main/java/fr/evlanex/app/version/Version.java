package fr.evlanex.app.version;

import fr.evlanex.app.tools.UtilForm;

import java.time.LocalDate;
import java.util.Objects;

/**
 * Version du logiciel (table T_VERSION_VER), dont les notes sont des {@link NoteVersion}.
 */
public class Version {

    private int num;
    private String numVersion;
    private LocalDate date;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getNumVersion() {
        return numVersion;
    }

    public void setNumVersion(String numVersion) {
        this.numVersion = numVersion;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * @return la date au format dd/MM/yyyy, celui que relit l'import de versions.xml
     */
    public String getDatetoString() {
        return UtilForm.convertDateToStringStandardFormat(date);
    }

    /**
     * Deux versions sont egales si elles portent le meme numero de version, qu'elles soient en base
     * ou lues dans versions.xml.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(numVersion, ((Version) o).numVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(numVersion);
    }

    @Override
    public String toString() {
        return numVersion;
    }
}
