package views.callback;

/**
 * Empty type that BaseFragment keeps as its callBack reference.
 */
public interface BaseInterface {

}
