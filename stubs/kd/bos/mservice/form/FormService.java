/* Stand-in for the platform interface kd.bos.mservice.form.FormService: only the type (its name) is used. */
package kd.bos.mservice.form;

public interface FormService {
}
