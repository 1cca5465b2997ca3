package eps.focuspro.variables.plugin.configuration;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Serializable, XML-annotated wrapper around a set of VariableObject.
 */
@XmlRootElement
public class VariablesDatabaseObject implements Serializable{

@XmlElement(name="variables")
private Set<VariableObject> variables;

// JAXB creates the object through this constructor before it fills the fields.
private VariablesDatabaseObject(){
    }

public VariablesDatabaseObject(Set<VariableObject> variables){
        this.variables = variables;
    }

public Set<VariableObject> getVariables(){
        return this.variables;
    }
}
