/* Stand-in for the platform class kd.bos.dataentity.OperateOption: only the type is used. */
package kd.bos.dataentity;

public class OperateOption {
}
