/*
 * Records whether the menu intro animation already ran, surviving activity recreation.
 */
package miridex.kvizforgato;

import androidx.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {

    boolean startAnimRan = false;
}
