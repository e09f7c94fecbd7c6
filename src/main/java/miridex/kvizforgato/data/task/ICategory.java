package miridex.kvizforgato.data.task;

/**
 * Kategoria interface
 */
public interface ICategory
{

}
