/*
 * Generic hook that takes a struct of type T and returns a processed one.
 */
package oms.ods.plugin.outlook.datastore;

public interface IFieldsInterface<T>
{
    public T structProcess(T aStruct);
}
