/*
 * Quiz topics; Table converts stored category text to these by exact constant name, and saves
 * store the ordinal.
 */
package miridex.kvizforgato.data.task;

public enum Category implements ICategory
{
    biologia, cegek_markak, oltozkodes, tudomany, etel_ital, film_szinhaz,
    fizika, foldrajz_csillagaszat, hires_ember, irodalom, jatekok,
    kemia, mitologia_vallas, muveszet, nyelv, sport, szamitastechnika,
    tavkozles_kozlekedes, technika, tortenelem, unnepek, zene;

}
