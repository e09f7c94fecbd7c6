/*
 * Lists the three kinds of game: single player, online and board.
 */
package miridex.kvizforgato.data;

public enum GameType
{
    single,
    online,
    board
}
