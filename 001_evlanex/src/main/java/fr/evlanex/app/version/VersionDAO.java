package fr.evlanex.app.version;

import fr.evlanex.app.Hibernate.HibernateUtilApplication;

import java.util.HashMap;
import java.util.List;

public class VersionDAO {
	/**
	 * Charger la liste de tous les objets Version
	 * @return {@link List} voir {@link Version}
	 */
	public List<Version> getListeObj(){
		// HQL query. The order applies to the string column, but VersionController re-sorts the
		// list anyway.
		return HibernateUtilApplication.list("from Version order by VER_NumVersion desc", null);
	}
	
	/**
	 * Charger la liste des notes d'une version
	 * @param obj {@link Version} dont on charge les notes
	 * @return {@link List} des objets NoteVersion
	 */
	public List<NoteVersion> getNotes(Version obj){
		HashMap<String, Object> parametres = new HashMap<>();
		// The filter uses getNum(), so the version must already be persisted.
		parametres.put("version", obj.getNum());
		// The selected columns must match the fields NoteVersion maps.
		return HibernateUtilApplication.listSQL(" select NVE_num,NVE_Libelle,NVE_nouveaute,VER_Num"
				+" from T_NoteVersion_NVE NVE"
				+" WHERE NVE.VER_Num=:version", parametres, NoteVersion.class);
	}
	
	/**
	 * Persister l'objet Version
	 * @param obj {@link Version} à constituer
	 * @return {@link Version} constitué
	 */
	public Version createVersion(Version obj){
		obj=(Version)HibernateUtilApplication.persist(obj);
		return obj;
	}
	
	/**
	 * Persister l'objet NoteVersion
	 * @param obj {@link NoteVersion} à constituer
	 * @return {@link NoteVersion} constitué
	 */
	public NoteVersion createNote(NoteVersion obj){
		obj=(NoteVersion)HibernateUtilApplication.persist(obj);
		return obj;
	}
}
