/*
 * Has no members; TuileController only creates an instance of it.
 */
package fr.evlanex.app.tuile;

public class GroupeDAO {
    
}
