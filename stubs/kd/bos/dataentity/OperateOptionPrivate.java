/*
 * Stand-in for the platform's OperateOptionPrivate.
 */
package kd.bos.dataentity;

public class OperateOptionPrivate extends OperateOption {
}
