-- Stored unit-test cases: name, and the data source of a recorded HTTP case as JSON
-- ({key: [{caseGroupName, caseName, dataList: [{...}]}]}).
CREATE TABLE IF NOT EXISTS t_unittest_case (
    fid BIGINT AUTO_INCREMENT PRIMARY KEY,
    fname VARCHAR(255) NOT NULL,
    fdatasourcecontent CLOB
);
